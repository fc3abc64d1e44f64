/*
 * Read-only view of the room's statuses plus their listeners; getStatusArr selects entries by
 * their tag.
 */
package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.StatusListener;

/** The room's statuses. */
public interface StatusManagerListener {
    List<Status> getStatusArr(String tag);

    void addListener(StatusListener listener);

    void removeListener(StatusListener listener);
}
