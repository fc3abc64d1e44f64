/*
 * Sends room chat lines through a signalling HTTP call and hands received lines to the registered
 * listeners. Sending needs a logged-in room. Each received bean is cast to Chat and given to every
 * listener in the order they were added.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.v3.config.Url;

/** Room chat: a line sent reaches every member, the sender too ('f'). */
public class ChatManager implements ChatManagerListener, SecretChatManagerListener {
    private final List<ChatListener> listeners = new CopyOnWriteArrayList<ChatListener>();

    @Override
    public void sendBroadcastChat(String message, ReceiptListener<Object> receiptListener) {
        // With no room login the receipt gets the manager's error and nothing is sent; otherwise
        // the message is posted, and the receipt gets null on success.
        if (SignalRequest.checkLogin(this, receiptListener)) {
            SignalRequest.done(receiptListener).post(Url.getInstance().chatBroadcast(), "message", message);
        }
    }

    @Override
    public void onSecretChatReceive(Object chatReceiveBean) {
        for (ChatListener l : listeners) {
            l.onChatReceive((Chat) chatReceiveBean);
        }
    }

    @Override
    public void addListener(ChatListener listener) {
        // Skips a listener already present, so one registered twice is still called once per line.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ChatListener listener) {
        listeners.remove(listener);
    }
}
