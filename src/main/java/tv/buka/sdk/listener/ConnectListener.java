/*
 * Implemented by the app; the connect manager calls the matching method on every registered
 * listener.
 */
package tv.buka.sdk.listener;

/** Signalling connection events. */
public interface ConnectListener {
    void onSessionConnected();

    void onSessionDisconnected();

    void onSessionOff();

    void onSessionPackageLost();

    void onServerArrChanged();
}
