package tv.buka.android;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.SPUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Users and courses made through the REST API for the tests, and logging in through the login screen. */
public final class AppUsers {
    public static final String PWD = "secret1";
    private static final AtomicInteger SEQ = new AtomicInteger();

    private AppUsers() {
    }

    /** A phone number no test used before in this JVM. */
    public static String newPhone() {
        return "137" + String.format("%08d", (System.currentTimeMillis() * 100 + SEQ.incrementAndGet()) % 100000000L);
    }

    /** Registers the phone with PWD (the first login registers) and answers the user with its token. */
    public static JSONObject register(String phone) {
        return JSON.parseObject(ABukaApiClient.userLogin(phone, "", PWD, "test").blockingFirst());
    }

    /** Creates a course with one chapter starting in an hour; answers the chapter as the list shows it. */
    public static JSONObject createCourse(String token, String title, int encryption, String pwd, int isSeries) {
        long start = System.currentTimeMillis() / 1000 + 3600;
        return JSON.parseObject(ABukaApiClient.courseCreate(1, title, "", 0, "", 0, 0, 0, "", 1, "", "", 0, isSeries,
                encryption, pwd, "", 0L, start, start + 3600, token, "test").blockingFirst());
    }

    /** Chooses English, the language of the tests' texts (the app's default is Chinese). */
    public static void english() {
        SPUtil.put(RuntimeEnvironment.getApplication(), "language_type", "language_english");
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity logIn(String phone, String pwd) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.type(login, R.id.tv_phone, phone);
        Screen.type(login, R.id.tv_pwd, pwd);
        Screen.tap(login, "Log in");
        Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        // The permission request the live list makes on start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            shadowOf(getMainLooper()).idle();
        }
        return main;
    }
}
