package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Status;

/** Room status events. */
public interface StatusListener {
    void onStatusAdd(Status status);

    /**
     * Receives the stored status as it was and its updated value together.
     */
    void onStatusChanged(Status oldest, Status newest);

    void onStatusDelete(Status status);
}
