/*
 * Stand-in for Umeng third-party sign-in (not the real service). There is no WeChat or QQ client here:
 * a sign-in answers a user id only when a run sets it up with the system properties
 * umeng.auth.uid and umeng.auth.name; otherwise it reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String uid = System.getProperty("umeng.auth.uid");
        if (uid == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable("no " + platform + " sign-in in this build"));
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", System.getProperty("umeng.auth.name", ""));
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }
}
