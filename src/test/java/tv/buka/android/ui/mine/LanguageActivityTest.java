/*
 * Goes from the main screen through Mine and Settings to the language screen, switches to Chinese,
 * then back to English. Each switch must restart the app at a fresh login task whose login button
 * is in the chosen language. The helpers pass each step on by taking the intent the previous
 * activity started, checking its target and building that activity.
 */
package tv.buka.android.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.login.LoginActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language chosen under Settings restarts the app at login in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /**
     * Takes the queued start intent rather than peeking, so each intent is consumed exactly once.
     */
    private static Activity next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the language on the language screen and answers the login screen it restarts at. */
    private static Activity switchTo(Activity language, String row) {
        ((View) Screen.find(language.getWindow().getDecorView(), row).getParent()).performClick();
        // Runs what the row click posted to the main looper before Sure is tapped.
        shadowOf(getMainLooper()).idle();
        Screen.tap(language, language.getString(tv.buka.android.R.string.Sure));
        Intent login = shadowOf(language).peekNextStartedActivity();
        // Equality means the login intent carries exactly these two flags, clearing the old task,
        // and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(language.isFinishing());
        return next(language, LoginActivity.class);
    }

    @Test
    public void switchesToChineseAndBackAtLogin() throws Exception {
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        Screen.tap(main, "Mine");
        Screen.tap(main, "Settings");
        Activity setting = next(main, SettingActivity.class);
        ((View) Screen.find(setting.getWindow().getDecorView(), "Language").getParent()).performClick();
        Activity language = next(setting, LanguageActivity.class);

        Activity login = switchTo(language, "中文");
        assertTrue(Screen.describe(login), Screen.describe(login).contains("[button 登录]"));
        // The first language screen has finished, so a new one is built for the way back to
        // English.
        login = switchTo(Robolectric.buildActivity(LanguageActivity.class).setup().get(), "English");
        assertTrue(Screen.describe(login), Screen.describe(login).contains("[button Log in]"));
    }
}
