/*
 * Checks that a second signalling session subscribing the logged-in user's id makes the main
 * screen show the logged-in-elsewhere message, clear the stored token and disconnect, and that
 * tapping OK starts LoginActivity in a new, cleared task.
 */
package tv.buka.android.base;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /**
     * Sends the JSON raw to the buka.server property plus path and reads the whole answer as
     * UTF-8; an HTTP error status makes getInputStream throw an IOException.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("buka.server") + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The same user logging in on another device: a second signalling session subscribing the user id. */
    private static Socket loginElsewhere(String userId) throws Exception {
        // Takes the first socket entry of the server list, the same data.socket shape NetManager
        // reads.
        JSONObject server = post("/signaling/server/select.do", new JSONObject()).getJSONObject("data")
                .getJSONArray("socket").getJSONObject(0);
        Socket socket = new Socket(server.getString("ip"), server.getIntValue("port"));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        JSONObject session;
        char type;
        // Each frame is one type byte, a 4-byte big-endian length and that many UTF-8 JSON bytes;
        // frames are skipped until type 'R', whose body gives session_id and session_token. If the
        // stream ends first, readUnsignedByte throws EOFException.
        do {
            type = (char) in.readUnsignedByte();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            session = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } while (type != 'R');
        JSONObject subscribe = new JSONObject();
        subscribe.put("session_id", session.getString("session_id"));
        subscribe.put("session_token", session.getString("session_token"));
        // The key is "use_id", spelled as the server receives it.
        subscribe.put("use_id", userId);
        subscribe.put("organization_cipher", BukaSDKManager.getOrganizationCipher());
        post("/signal/session/subscribe", subscribe);
        // Returned open, since closing the socket would end the second session before the app
        // reacts.
        return socket;
    }

    @Test
    public void loggedInElsewhereLogsOutAndReturnsToLogin() throws Exception {
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        // The user id the login stored in preferences, empty when missing.
        try (Socket other = loginElsewhere((String) SPUtil.get(main, "userId", ""))) {
            // Waits up to 5 s of looper runs for the dialog text.
            Screen.waitFor(() -> Screen.describe(main).contains("Your account has logged in on another device"));
            assertEquals("", SPUtil.get(main, "token", ""));
            assertFalse(BukaSDKManager.getConnectManager().isConnect());
            Screen.tap(main, "OK");
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Masking keeps only these two flags, so other flags on the intent do not affect the
            // check.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
