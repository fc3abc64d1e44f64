/*
 * Callback for packages that SignalJNI received; the argument arrives untyped as Object.
 */
package tv.buka.sdk.listener.secret;

/** Packages SignalJNI received. */
public interface SecretPkgManagerListener {
    void onSecretPkgReceive(Object pkgReceiveBean);
}
