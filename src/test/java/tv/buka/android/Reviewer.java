package tv.buka.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** The stand-in's reviewer of identity verification, which the app never calls. */
public final class Reviewer {
    private Reviewer() {
    }

    private static JSONObject post(String path, String phone, String... namesAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("phone", phone);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("buka.server") + "/api/standin/" + path)
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Approves or refuses (with the reason info) the verification the user sent. */
    public static void decide(String phone, boolean approve, String info) throws Exception {
        assertEquals(0, post("audit", phone, "approve", approve ? "1" : "0", "info", info).getIntValue("errorcode"));
    }

    /** How often the app told the server it showed the user the audit result. */
    public static int openwindowCalls(String phone) throws Exception {
        return post("user", phone).getIntValue("openwindowCalls");
    }
}
