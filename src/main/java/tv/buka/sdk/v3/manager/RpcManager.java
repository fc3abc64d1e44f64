/*
 * Sends room commands through HTTP or the signalling socket and hands received commands to the
 * registered listeners. The HTTP forms go through SignalRequest, which adds the session token and
 * answers the receipt. The socket form packs the same three fields into a packet and writes it
 * straight to the native link. Received beans are cast to Rpc and given to each listener in the
 * order they were added.
 */
package tv.buka.sdk.v3.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.v3.config.Url;

/**
 * Room commands ('h'): a broadcast reaches every member, the sender too; a unicast only its target.
 * The socket form is packet 'W' {message, type, flag}.
 */
public class RpcManager implements RpcManagerListener, SecretRpcManagerListener {
    private final List<RpcListener> listeners = new CopyOnWriteArrayList<RpcListener>();

    @Override
    public void sendBroadcastRpc(String message, long type, int flag, ReceiptListener<Object> receiptListener) {
        if (SignalRequest.checkLogin(this, receiptListener)) {
            // Posts message, type and flag; with no room login the receipt gets the manager's
            // error and nothing is sent.
            SignalRequest.done(receiptListener).post(Url.getInstance().rpcBroadcast(), "message", message, "type", type, "flag", flag);
        }
    }

    @Override
    public void sendUnicastRpc(String message, long type, int flag, String toSessionId, ReceiptListener<Object> receiptListener) {
        if (SignalRequest.checkLogin(this, receiptListener)) {
            // Same fields as the broadcast, plus to_session_id, which names the single member to
            // reach.
            SignalRequest.done(receiptListener).post(Url.getInstance().rpcUnicast(), "message", message, "type", type, "flag", flag,
                    "to_session_id", toSessionId);
        }
    }

    @Override
    public void sendBroadcastRpcWithSocket(String message, long type, int flag, ReceiptListener<Object> receiptListener) {
        // Only the login check answers the receipt; after it, neither success nor failure of the
        // socket send is reported.
        if (!SignalRequest.checkLogin(this, receiptListener)) {
            return;
        }
        JSONObject obj = new JSONObject();
        // A failed put is only printed, and the packet is still sent with the fields added before
        // the failure.
        try {
            obj.put("message", message);
            obj.put("type", type);
            obj.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PackageBean pkb = new PackageBean('W', obj.toString());
        // Writes the packet bytes straight to the signalling socket without the session token that
        // the HTTP forms add.
        SignalJNI.getInstance().SendMsg(pkb.getBuf(), pkb.getBuf().length, 1);
    }

    @Override
    public void onSecretRpcReceive(Object rpcReceiveBean) {
        // The copy-on-write list lets a listener add or remove listeners during this loop without
        // breaking it.
        for (RpcListener l : listeners) {
            l.onRpcReceive((Rpc) rpcReceiveBean);
        }
    }

    @Override
    public void addListener(RpcListener listener) {
        // Skips a listener already present, so each listener is called once per command.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RpcListener listener) {
        listeners.remove(listener);
    }
}
