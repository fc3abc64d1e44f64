package tv.buka.sdk.v3.listener;

/** The signalling server list has loaded; getSocketIp is null when it names no server. */
public interface LoadServerListener {
    void onLoadServerSuccess();
}
