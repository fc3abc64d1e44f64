package tv.buka.sdk.v3.listener;

/** Link status of the signalling socket, as the native library reports it. */
public interface ConnectStatusListener {
    void onConnected(String ip, int port);

    void onDisConnected(String ip, int port);
}
