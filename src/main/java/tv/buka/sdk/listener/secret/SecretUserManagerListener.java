package tv.buka.sdk.listener.secret;

/** Membership packets SignalJNI received, and the own session's link going and coming back. */
public interface SecretUserManagerListener {
    void onSecretUserIn(Object userInBean);

    void onSecretUserOut(Object userOutBean);

    void onSecretUserDisconnect(Object userDisconnectBean);

    void onSecretUserChanged(Object userUpdateBean);

    void onSecretUserNumChanged(Object numBean);

    void onSecretSelfConnect();

    void onSecretSelfDisconnect();
}
