/*
 * Implemented by the app to follow members entering, leaving and changing, the member count, and
 * its own link dropping and returning.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;

/** Room membership events. */
public interface UserListener {
    void onUserIn(User user);

    void onUserOut(User user);

    void onUserDisconnect(User user);

    void onUserChanged(User oldest, User newest);

    void onUserNumChanged(Num num);

    void onSelfDisconnect();

    /**
     * Receives the Room, whose snapshot_data carries the room state.
     */
    void onSelfConnect(Room room);
}
