/*
 * Drives the login screen the way a user would, by the visible English labels. Required-field and
 * wrong-password messages appear in turn, then a real login opens the live list and brings up
 * signalling. WeChat login for an unbound account leads through binding to the main screen.
 * Registering and resetting a password both complete against the server. Each test registers its
 * own new phone number, so the tests share no account.
 */
package tv.buka.android.ui.login;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.R;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Before
    public void english() {
        // Every tap and assertion below matches English text, so the language is set before each
        // test.
        AppUsers.english();
    }

    @Test
    public void messagesThenLoginOpensTheLiveListWithSignallingUp() throws Exception {
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        // The one course created here is what the live list is later expected to hold.
        AppUsers.createCourse(token, "Login course " + phone, 0, "", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Empty phone is rejected first, then empty password; each message is dismissed with OK
        // before the next field is typed.
        Screen.tap(login, "Log in");
        assertTrue(Screen.describe(login).contains("Please enter your phone number or account"));
        Screen.tap(login, "OK");
        Screen.type(login, R.id.tv_phone, phone);
        Screen.tap(login, "Log in");
        assertTrue(Screen.describe(login).contains("The password must not be empty"));
        Screen.tap(login, "OK");
        Screen.type(login, R.id.tv_pwd, "wrong-pwd");
        Screen.tap(login, "Log in");
        // Only the wrong-password case reaches the server, so it alone needs waitFor rather than
        // an immediate check.
        Screen.waitFor(() -> Screen.describe(login).contains("Wrong phone number or password."));
        Screen.tap(login, "OK");

        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        RecyclerView list = main.findViewById(R.id.recycler);
        // Exactly one item, the course from above, since the account is new.
        Screen.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Screen.describe(main).contains("Login course " + phone));
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
        // After logging in, the saved password entry must still be empty.
        assertEquals("", SPUtil.get(main, "password", ""));
    }

    @Test
    public void unboundWeixinOpensBindingWhichLogsIn() throws Exception {
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        String wxUid = "wx-" + phone;
        // The uid placed here is expected to come back as the binding intent's wxUid extra, and
        // the name to be shown on the binding screen.
        System.setProperty("umeng.auth.uid", wxUid);
        System.setProperty("umeng.auth.name", "Weixin " + phone);
        // isStart is cleared for the test and set back to true in finally, so a failed assertion
        // does not leave it false for later tests.
        ChangeLogoSetUtils.isStart = false;
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Screen.tap(login, "WeChat");
            Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent binding = shadowOf(login).getNextStartedActivity();
            assertEquals(WeiXinBindingActivity.class.getName(), binding.getComponent().getClassName());
            assertEquals(wxUid, binding.getStringExtra("wxUid"));

            WeiXinBindingActivity bind = Robolectric.buildActivity(WeiXinBindingActivity.class, binding).setup().get();
            assertTrue(Screen.describe(bind).contains("Weixin " + phone));
            Screen.type(bind, R.id.et_phone, phone);
            Screen.type(bind, R.id.et_pwd, AppUsers.PWD);
            Screen.tap(bind, "Bind and log in");
            Screen.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
            // A fresh WeChat login with the same uid must now answer this phone's account, which
            // shows the binding was stored on the server.
            assertTrue(ABukaApiClient.weixinLogin(wxUid, "test").blockingFirst().contains("\"user_phone_num\":\"" + phone + "\""));
        } finally {
            ChangeLogoSetUtils.isStart = true;
            System.clearProperty("umeng.auth.uid");
        }
    }

    @Test
    public void registerAndForgotPasswordCompleteAgainstTheServer() throws Exception {
        String phone = AppUsers.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.tap(login, "No account yet? Join");
        // Tapping starts the register screen straight away, so no wait is needed before taking the
        // intent.
        Intent register = shadowOf(login).getNextStartedActivity();
        RegisterOrForgotPwdActivity reg = Robolectric.buildActivity(RegisterOrForgotPwdActivity.class, register).setup().get();
        Screen.type(reg, R.id.et_phone, phone);
        Screen.type(reg, R.id.et_pwd, "first-pwd");
        Screen.tap(reg, "Submit");
        // The screen finishes once the server accepts the submit; the toast is then checked.
        Screen.waitFor(reg::isFinishing);
        assertEquals("Registered, please log in", ShadowToast.getTextOfLatestToast());

        Screen.tap(login, "Forgot password?");
        Intent forgot = shadowOf(login).getNextStartedActivity();
        RegisterOrForgotPwdActivity reset = Robolectric.buildActivity(RegisterOrForgotPwdActivity.class, forgot).setup().get();
        assertTrue(Screen.describe(reset).contains("Reset password"));
        Screen.type(reset, R.id.et_phone, phone);
        Screen.type(reset, R.id.et_pwd, "second-pwd");
        Screen.tap(reset, "Submit");
        Screen.waitFor(reset::isFinishing);
        // Logging in with the new password succeeding, as an account of num_type 1, proves the
        // reset reached the server.
        assertTrue(ABukaApiClient.userLogin(phone, "", "second-pwd", "test").blockingFirst().contains("\"num_type\":1"));
    }
}
