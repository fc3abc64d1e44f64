package tv.buka.sdk.v3.manager;

import tv.buka.sdk.BukaSDK;

/** Media engine alarms and statistics go to the SDK log. */
public class LogManager {

    public void onSecretError(int level, int code, String msg) {
        BukaSDK.errorLog("media level:" + level + " code:" + code + " " + msg);
    }
}
