package tv.buka.roomSdk.net;

import org.json.JSONObject;

/**
 * Tells an error body of the REST API ({"errorcode":n,...}) from a success body, which may be a JSON
 * object without that key, a JSON array or plain text.
 */
public class ResponseJudge {
    public static boolean isIncludeErrcode(String body) {
        if (body == null || !body.trim().startsWith("{")) {
            return false;
        }
        try {
            return new JSONObject(body).has("errorcode");
        } catch (Exception e) {
            return false;
        }
    }
}
