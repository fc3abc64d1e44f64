/*
 * Keeps the SDK-wide state: the context, organisation cipher and version that init stores, and one
 * instance of each manager that start creates. Each public getter returns a manager typed as its
 * app-facing interface, and each secret getter returns it typed as its callback interface. Call
 * init and start before using any getter, or it returns null. getSdk reads version directly, so it
 * throws if init has not run.
 */
package tv.buka.sdk;

import android.content.Context;

import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;
import tv.buka.sdk.listener.manager.PkgManagerListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretPkgManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;
import tv.buka.sdk.v3.manager.ChatManager;
import tv.buka.sdk.v3.manager.ConnectManager;
import tv.buka.sdk.v3.manager.LogManager;
import tv.buka.sdk.v3.manager.MediaManager;
import tv.buka.sdk.v3.manager.PkgManager;
import tv.buka.sdk.v3.manager.RpcManager;
import tv.buka.sdk.v3.manager.StatusManager;
import tv.buka.sdk.v3.manager.UserManager;

/**
 * The SDK's managers, made once by start. The secret getters hand SignalJNI the same objects the app's
 * listeners are registered on.
 */
public class BukaSDKManager {
    /**
     * Holds the application context that BukaSDK.init passes in, not the Activity, so keeping it
     * static does not pin a screen.
     */
    private static Context context;
    private static String organizationCipher;
    private static BukaSDKVersion version;
    /**
     * Created last in start, so a non-null value here means every other manager already exists.
     */
    private static ConnectManager connectManager;
    private static UserManager userManager;
    private static ChatManager chatManager;
    private static RpcManager rpcManager;
    private static StatusManager statusManager;
    private static PkgManager pkgManager;
    private static MediaManager mediaManager;
    private static LogManager logManager;

    /**
     * Only stores the values and makes no manager; calling it again overwrites them, and managers
     * that already exist keep running.
     */
    static void init(String key, Context ctx, BukaSDKVersion sdkVersion) {
        organizationCipher = key;
        context = ctx;
        version = sdkVersion;
    }

    /**
     * Synchronized so two threads calling start cannot both pass the null check and build two sets
     * of managers.
     */
    static synchronized void start() {
        // Later calls skip the block, so listeners the app already registered stay attached to the
        // same instances.
        if (connectManager == null) {
            logManager = new LogManager();
            statusManager = new StatusManager();
            userManager = new UserManager();
            chatManager = new ChatManager();
            rpcManager = new RpcManager();
            pkgManager = new PkgManager();
            mediaManager = new MediaManager();
            connectManager = new ConnectManager();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getOrganizationCipher() {
        return organizationCipher;
    }

    /**
     * Returns 3 for BukaSDKVersion3; version is read without a null check, so this call needs init
     * first.
     */
    public static int getSdk() {
        return version.getCode();
    }

    public static ConnectManagerListener getConnectManager() {
        return connectManager;
    }

    public static UserManagerListener getUserManager() {
        return userManager;
    }

    public static ChatManagerListener getChatManager() {
        return chatManager;
    }

    public static RpcManagerListener getRpcManager() {
        return rpcManager;
    }

    public static StatusManagerListener getStatusManager() {
        return statusManager;
    }

    public static PkgManagerListener getPkgManager() {
        return pkgManager;
    }

    public static MediaManagerListener getMediaManager() {
        return mediaManager;
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    /**
     * Returns the connectManager field, the same object getConnectManager returns, so events it
     * receives reach the listeners added through that interface.
     */
    public static SecretConnectManagerListener getSecretConnectManager() {
        return connectManager;
    }

    public static SecretUserManagerListener getSecretUserManagerListener() {
        return userManager;
    }

    public static SecretChatManagerListener getSecretChatManagerListener() {
        return chatManager;
    }

    public static SecretRpcManagerListener getSecretRpcManagerListener() {
        return rpcManager;
    }

    public static SecretStatusManagerListener getSecretStatusManagerListener() {
        return statusManager;
    }

    public static SecretPkgManagerListener getSecretPkgManagerListener() {
        return pkgManager;
    }
}
