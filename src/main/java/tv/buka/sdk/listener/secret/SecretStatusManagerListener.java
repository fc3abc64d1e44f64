/*
 * Callbacks for status add, update and delete packets; each one arrives untyped as Object.
 */
package tv.buka.sdk.listener.secret;

/** Status packets SignalJNI received. */
public interface SecretStatusManagerListener {
    void onSecretStatusAdd(Object statusAddBean);

    void onSecretStatusChanged(Object statusUpdateBean);

    void onSecretStatusDelete(Object statusDeleteBean);
}
