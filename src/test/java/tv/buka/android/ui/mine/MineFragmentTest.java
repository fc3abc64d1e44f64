/*
 * Logs into the app and checks the mine page against each account. The seed teacher sees the
 * create, VIP and verification views and the seed student does not. A new account is verified
 * through the API and a review step, then nickname, profile, password and avatar are changed
 * through their screens. Finally a fresh login reads every change back from the server. open and
 * save hand control between the main screen and each row's screen, and every test that clears
 * isAuthentication has it set back after the test.
 */
package tv.buka.android.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.R;
import tv.buka.android.Reviewer;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine page shows the account from the stand-in; each row opens its screen, whose change is saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @After
    public void authenticationSwitch() {
        // Tests set isAuthentication false; this puts it back after each test, pass or fail.
        ChangeLogoSetUtils.isAuthentication = true;
    }

    /** Taps the mine row labelled label and opens the screen it starts. */
    static Activity open(MainActivity main, String label, Class<? extends Activity> screen) throws Exception {
        View view = Screen.find(main.getWindow().getDecorView(), label);
        ((View) view.getParent()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Saves on the screen and comes back to the main screen, which shows the mine page again. */
    static void save(MainActivity main, final Activity screen, String button) throws Exception {
        Screen.tap(screen, button);
        Screen.waitFor(screen::isFinishing);
        // Resuming the main screen makes the mine page show the saved change.
        Screen.resume(main);
    }

    /** The seed teacher may create rooms and sees the VIP and verification rows; the seed student does not. */
    @Test
    public void createButtonVipAndVerificationFollowTheAccount() throws Exception {
        ChangeLogoSetUtils.isAuthentication = false;
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            // Only 13800000001, the teacher, sees the views; for 13800000002 they must be GONE.
            int shown = phone.equals("13800000001") ? View.VISIBLE : View.GONE;
            MainActivity main = AppUsers.logIn(phone, "123456");
            assertEquals(shown, main.findViewById(R.id.iv_create_room).getVisibility());
            Screen.tap(main, "Mine");
            assertEquals(shown, main.findViewById(R.id.tv_vip).getVisibility());
            assertEquals(shown, main.findViewById(R.id.rl_user_authentication).getVisibility());
        }
    }

    @Test
    public void showsTheAccountAndSavesEachChange() throws Exception {
        ChangeLogoSetUtils.isAuthentication = false;
        // The first log-in registers the phone: an account of num_type 1, which may verify its identity, on every log-in.
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        final MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        final View screen = main.getWindow().getDecorView();
        Screen.tap(main, "Mine");
        // A new account starts unverified.
        Screen.waitFor(() -> Screen.find(screen, "Not verified") != null);
        // Verification is submitted directly with the token the app saved, not through a screen.
        ABukaApiClient.usercenterauthSubmit(1, "Wang Fang", "110101199001011234", "北京市 北京市", "Maths",
                (String) SPUtil.get(main, "token", ""), "test").blockingFirst();
        // Approving the request and then resuming should make the page show Verified and a VIP
        // date.
        Reviewer.decide(phone, true, "");
        Screen.resume(main);
        Screen.waitFor(() -> Screen.find(screen, "Verified") != null && Screen.describe(main).contains("VIP until: "));
        assertTrue(Screen.describe(main).contains(phone));

        Activity nickname = open(main, "Nickname", ModifyNicknameActivity.class);
        Screen.type(nickname, R.id.et_nickname, "Wang Fang");
        save(main, nickname, "Save");
        Activity profile = open(main, "Profile", PersonalProfileActivity.class);
        Screen.type(profile, R.id.et_intro, "Likes maths");
        save(main, profile, "Save");
        Screen.waitFor(() -> Screen.find(screen, "Wang Fang") != null && Screen.find(screen, "Likes maths") != null);

        Activity password = open(main, "Change password", ModifyPasswordActivity.class);
        Screen.type(password, R.id.et_old_pwd, AppUsers.PWD);
        Screen.type(password, R.id.et_new_pwd, "newpass1");
        Screen.type(password, R.id.et_confirm_pwd, "newpass1");
        // The new password is checked at the end by logging in with it.
        save(main, password, "Save");

        main.findViewById(R.id.iv_avatar).performClick();
        Activity avatar = Robolectric.buildActivity(ModifyAvatarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.tap(avatar, "Choose a picture");
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Answers the picker the avatar screen started with a result pointing at the temporary
        // file, as a gallery choice would.
        shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Screen.waitFor(avatar::isFinishing);

        // Logging in with newpass1 proves the password change; the returned user then holds the
        // other changes.
        JSONObject user = JSON.parseObject(ABukaApiClient.userLogin(phone, "", "newpass1", "test").blockingFirst());
        assertEquals("Wang Fang", user.getString("user_nickname"));
        assertEquals("Likes maths", user.getString("user_intro"));
        assertEquals(SPUtil.get(main, "user_avatar", ""), user.getString("user_avatar"));
        // The server's avatar path ends with the uploaded file's name and matches the one the app
        // saved.
        assertTrue(user.getString("user_avatar").endsWith(picture.getName()));
    }
}
