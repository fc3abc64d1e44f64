package tv.buka.sdk.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONTokener;

import tv.buka.sdk.BukaSDK;

/** JSON to beans and back. */
public class JsonUtils {

    /** The bean the JSON text describes, or null when the text does not parse. */
    public static <T> T getBean(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            BukaSDK.errorLog("JsonUtils:" + e.getMessage());
            return null;
        }
    }

    /** A bean or list as an org.json JSONObject or JSONArray, ready to print or to put into another one. */
    public static Object toJson(Object obj) {
        try {
            return new JSONTokener(JSON.toJSONString(obj)).nextValue();
        } catch (JSONException e) {
            BukaSDK.errorLog("JsonUtils:" + e.getMessage());
            return null;
        }
    }
}
