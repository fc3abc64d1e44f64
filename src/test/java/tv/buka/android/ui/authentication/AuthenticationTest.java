/*
 * Drives one fresh user through identity verification and back. The user logs in, opens the Mine
 * tab, fills the personal form from the verification row and reaches the review screen. A refusal
 * is then recorded, and the test checks the failure screen and the result popup shown on the next
 * start. The helpers next, tapRow and choose each run the main looper, or check the screen that
 * was started, so a click's effects land before the following step. The test clears the static
 * ChangeLogoSetUtils.isAuthentication flag, and the @After method puts it back.
 */
package tv.buka.android.ui.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.R;
import tv.buka.android.Reviewer;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.roomSdk.ChangeLogoSetUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user not verified sends personal details, sees them under review; a refusal shows the
 * failure screen with its reason, and the result popup's close is told to the server once.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class before any test, ahead of the first log-in and server call made by
        // the test.
        StandIns.ensureStarted();
    }

    @After
    public void authenticationSwitch() {
        // The flag is static and outlives the test, so the false set by the test is reset after
        // every test and does not leak into other tests in the same process.
        ChangeLogoSetUtils.isAuthentication = true;
    }

    private static Activity next(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the intent that the source screen started, so each call
        // moves on by one. The class name is asserted first, so a wrong screen fails clearly
        // before the activity is built from that same intent with its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tapRow(Activity activity, String label) {
        ((View) Screen.find(activity.getWindow().getDecorView(), label).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void choose(int item) {
        // Acts on the most recent alert dialog, so each call picks from whichever list is showing
        // last. For example, choose(4) then choose(0) take the fifth entry of the region list,
        // then the first entry of the alert left latest after that pick.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sendsDetailsSeesReviewAndRefusalAndClosesThePopupOnce() throws Exception {
        ChangeLogoSetUtils.isAuthentication = false;
        // The first log-in registers the phone: an account of num_type 1, which may verify its identity.
        String phone = AppUsers.newPhone();
        final MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        final View screen = main.getWindow().getDecorView();
        Screen.tap(main, "Mine");
        // The status text appears only after the Mine tab has loaded, so it is polled rather than
        // read at once.
        Screen.waitFor(() -> Screen.find(screen, "Not verified") != null);

        tapRow(main, "Verification");
        Activity authentication = next(main, AuthenticationActivity.class);
        tapRow(authentication, "Personal verification");
        Activity edit = next(authentication, PersonalEditActivity.class);
        Screen.type(edit, R.id.et_name, "Wang Fang");
        Screen.type(edit, R.id.et_number, "110101199001011234");
        tapRow(edit, "Region");
        choose(4);
        choose(0);
        tapRow(edit, "Subject");
        choose(0);
        Screen.tap(edit, "Submit");
        // Submitting finishes the form; only after that is the audit screen's intent taken from
        // it.
        Screen.waitFor(edit::isFinishing);
        next(edit, AuditActivity.class);
        // The status is read after main is resumed, so its text reflects the submission just made.
        Screen.resume(main);
        Screen.waitFor(() -> Screen.find(screen, "Under review") != null);

        // A refusal with this reason is recorded for the phone's account before main is resumed
        // again.
        Reviewer.decide(phone, false, "Photo unreadable");
        Screen.resume(main);
        Screen.waitFor(() -> Screen.find(screen, "Verification failed") != null);
        tapRow(main, "Verification");
        Activity failure = next(main, AuditFailureActivity.class);
        // The reason passed to decide must appear on the failure screen after "Reason: ".
        assertTrue(Screen.describe(failure).contains("Reason: Photo unreadable"));

        // The next start shows the refusal once; closing it is told to the server once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity plays the next start; the popup appears later, so the test polls
        // until the application's shadow has one.
        Screen.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Screen.describe(again).length() > 0);
        // Clicking the close icon must dismiss the popup at once, which the next line checks.
        pop.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(pop.isShowing());
        // Waits for the first report, then sleeps 300 ms so that a late second report would have
        // time to arrive before the count is required to be exactly 1.
        Screen.waitFor(() -> Reviewer.openwindowCalls(phone) > 0);
        Thread.sleep(300);
        assertEquals(1, Reviewer.openwindowCalls(phone));
    }
}
