package tv.buka.sdk.listener.secret;

/** What SignalJNI tells the connect manager: link status (0 connected, -1 dropped), the session, an index gap, a login elsewhere. */
public interface SecretConnectManagerListener {
    void onSecretConnectStatusChanged(int type, String ip, int port);

    void onSecretConnectSuccess(Object sessionBean);

    void onSecretPackageLost();

    void onSecretSessionOff();
}
