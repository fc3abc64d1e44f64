/*
 * App-facing chat API; a send reports its outcome through the ReceiptListener, and each line
 * received reaches every added ChatListener.
 */
package tv.buka.sdk.listener.manager;

import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ReceiptListener;

/** Room chat. */
public interface ChatManagerListener {
    void sendBroadcastChat(String message, ReceiptListener<Object> receiptListener);

    void addListener(ChatListener listener);

    void removeListener(ChatListener listener);
}
