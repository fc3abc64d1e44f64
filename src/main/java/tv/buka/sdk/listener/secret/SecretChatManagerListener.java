package tv.buka.sdk.listener.secret;

/** Chat lines SignalJNI received. */
public interface SecretChatManagerListener {
    void onSecretChatReceive(Object chatReceiveBean);
}
