package tv.buka.sdk.utils;

import org.json.JSONObject;

/** The signalling server answers {"code":0,"data":...} on success, another code and a "msg" otherwise. */
public class ResponseUtils {

    public static boolean isSuccessStr(String res) {
        try {
            return new JSONObject(res).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The "data" part of a successful answer as JSON text, or null. */
    public static String getDataStr(String res) {
        try {
            Object data = new JSONObject(res).opt("data");
            return data == null ? null : data.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
