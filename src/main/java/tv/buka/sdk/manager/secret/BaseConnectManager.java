/*
 * Base for the connect manager. The connection state is simply whether a Session is set, and the
 * receipt of the running connect is held until the first success or error answer takes it. Each
 * onSession method passes one event to every registered listener in the order they were added.
 * Subclasses store the receipt through secretAddReceiptListener when a connect starts, and answer
 * it later through the two onSecretExecute methods.
 */
package tv.buka.sdk.manager.secret;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.secret.SubscribeBean;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * The session of the signalling connection (connected while one is set), the app's ConnectListeners
 * and the receipt of the running connect.
 */
public class BaseConnectManager {
    /**
     * Null means not connected; setSession(null) makes isConnect return false.
     */
    private Session session;
    /**
     * Final and created once, so each connect fills the same SubscribeBean instead of making a new
     * one.
     */
    private final SubscribeBean subscribe = new SubscribeBean();
    private ReceiptListener<?> receiptListener;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being passed on;
     * the loop runs over a snapshot, so a listener removed during dispatch still gets the current
     * event.
     */
    private final List<ConnectListener> listeners = new CopyOnWriteArrayList<ConnectListener>();

    public boolean isConnect() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    protected SubscribeBean getSubscribe() {
        return subscribe;
    }

    /**
     * Replaces any receipt still held, so an earlier connect that has not been answered gets no
     * answer.
     */
    protected void secretAddReceiptListener(ReceiptListener<?> receiptListener) {
        this.receiptListener = receiptListener;
    }

    /** Answers the running connect once; later calls find no receipt. */
    @SuppressWarnings("unchecked")
    protected void onSecretExecuteReceiptListenerOnSuccess(Object obj) {
        ReceiptListener<Object> listener = (ReceiptListener<Object>) receiptListener;
        // Cleared before calling, so a second answer, or one from inside onSuccess, finds null and
        // does nothing, and a receipt a callback stores for a new connect is not wiped afterwards.
        receiptListener = null;
        if (listener != null) {
            listener.onSuccess(obj);
        }
    }

    protected void onSecretExecuteReceiptListenerOnError(Object error) {
        ReceiptListener<?> listener = receiptListener;
        receiptListener = null;
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void addListener(ConnectListener listener) {
        // Ignores a listener that is already present (by equals), so each listener gets each event
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectListener listener) {
        listeners.remove(listener);
    }

    public void onSessionConnected() {
        for (ConnectListener l : listeners) {
            l.onSessionConnected();
        }
    }

    public void onSessionDisconnected() {
        for (ConnectListener l : listeners) {
            l.onSessionDisconnected();
        }
    }

    public void onSessionOff() {
        for (ConnectListener l : listeners) {
            l.onSessionOff();
        }
    }

    public void onSessionPackageLost() {
        for (ConnectListener l : listeners) {
            l.onSessionPackageLost();
        }
    }

    public void onServerArrChanged() {
        for (ConnectListener l : listeners) {
            l.onServerArrChanged();
        }
    }
}
