/*
 * Callback the app registers with ChatManagerListener.addListener; it gets each received chat
 * line.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Chat;

/** Room chat. */
public interface ChatListener {
    void onChatReceive(Chat chat);
}
