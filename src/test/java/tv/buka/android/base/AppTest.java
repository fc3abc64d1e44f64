/*
 * Checks that starting the app under Robolectric sets up the SDK, leaves entries in
 * BukaRoomSDK.errorList, runs a ping thread and a sampler from an App inner class, and makes
 * LoginActivity the launcher, showing the phone field and the login button.
 */
package tv.buka.android.base;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIns;
import tv.buka.android.Screen;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Runs once before this class's tests.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Test
    public void startSetsUpTheSdkStartsTheSamplersAndShowsTheLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(BukaSDKManager.getContext());
        assertFalse(BukaRoomSDK.errorList.isEmpty());
        boolean cpu = false;
        boolean ping = false;
        // Scans every live thread: the ping thread is found by its name, the sampler by any stack
        // frame from a nested or anonymous class of App.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            ping |= t.getKey().getName().equals("NetPingManager");
            for (StackTraceElement e : t.getValue()) {
                cpu |= e.getClassName().startsWith(App.class.getName() + "$");
            }
        }
        // Both threads must be found; either one alone fails.
        assertTrue(cpu && ping);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        String screen = Screen.describe(login);
        // The texts expected are the English ones, and the screen dump is the assertion message.
        assertTrue(screen, screen.contains("[field Please enter your phone number or account]"));
        assertTrue(screen, screen.contains("[button Log in]"));
    }
}
