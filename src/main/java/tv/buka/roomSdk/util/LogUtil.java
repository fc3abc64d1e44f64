package tv.buka.roomSdk.util;

import com.orhanobut.logger.Logger;

/**
 * Log calls of the SDK and the app, handed to orhanobut Logger (set up in BukaRoomSDK.initLogger).
 * The message is never used as a format string, and a null message is logged as such.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.t(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i(String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Logger.t(tag).e(String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger.t(tag).e(tr, String.valueOf(msg));
    }
}
