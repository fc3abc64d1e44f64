package tv.buka.sdk.v3.listener;

/** The signalling server list is there to connect to. */
public interface LoadServerListener {
    void onLoadServerSuccess();
}
