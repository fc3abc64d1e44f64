package tv.buka.roomSdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tv.buka.roomSdk.entity.UserInfoEntity;

/**
 * Shared preferences of the app. A value is stored with the type it is put with, and read with the
 * type of the default given to get.
 */
public class SPUtil {
    private static final String FILE_NAME = "buka_share_data";

    /** The keys of the signed-in user; logout clears them, device and login-form keys stay. */
    private static final String[] USER_KEYS = {"token", "userId", "nickname", "user_avatar", "phone_num",
            "user_intro", "num_type", "flag_password", "authStatus", "auth_window"};

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * Keeps the signed-in user. The nickname connect stored (the phone number when the user has
     * none) is not replaced by an empty one.
     */
    public static void saveUserInfo(Context context, UserInfoEntity user) {
        SharedPreferences.Editor editor = sp(context).edit();
        editor.putString("token", user.getToken());
        editor.putString("userId", user.getUser_id());
        if (!TextUtils.isEmpty(user.getUser_nickname())) {
            editor.putString("nickname", user.getUser_nickname());
        }
        editor.putString("user_avatar", user.getUser_avatar());
        editor.putString("phone_num", user.getUser_phone_num());
        editor.putString("user_intro", user.getUser_intro());
        editor.putInt("num_type", user.getNum_type());
        editor.putInt("flag_password", user.getFlag_password());
        editor.apply();
    }

    /**
     * Forgets the signed-in user. Device info, the login form (account and password), the language
     * and search histories stay.
     */
    public static void logout(Context context) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
