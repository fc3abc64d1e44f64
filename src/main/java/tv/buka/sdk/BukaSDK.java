package tv.buka.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the SDK: the server group URLs (built-in defaults unless set before init), the app key
 * and context (init), then start, which makes the managers.
 */
public class BukaSDK {
    private static final String TAG = "BukaSDK";
    private static boolean debug;
    private static String singalServerGroupUrl = "https://api.example/signaling/server/select.do";
    private static String mediaServerGroupUrl = "https://api.example/v1/server/group";

    /** With debug on, errorLog writes to the log. */
    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setSingalServerGroupUrl(String url) {
        singalServerGroupUrl = url;
    }

    public static String getSingalServerGroupUrl() {
        return singalServerGroupUrl;
    }

    public static void setMediaServerGroupUrl(String url) {
        mediaServerGroupUrl = url;
    }

    /** The key is the organisation cipher the connect and the media user id carry. */
    public static void init(String key, Context context, BukaSDKVersion version) {
        BukaSDKManager.init(key, context.getApplicationContext(), version);
    }

    public static void start() {
        BukaSDKManager.start();
    }

    public static void errorLog(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
