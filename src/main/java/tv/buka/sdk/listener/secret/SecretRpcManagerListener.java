package tv.buka.sdk.listener.secret;

/** Room commands SignalJNI received. */
public interface SecretRpcManagerListener {
    void onSecretRpcReceive(Object rpcReceiveBean);
}
