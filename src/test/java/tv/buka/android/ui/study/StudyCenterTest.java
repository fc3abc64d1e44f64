/*
 * Sets up a teacher's live and finished courses and a student who has searched for them and for a
 * home page. It then checks the study centre's Upcoming, Finished and Followed tabs, entering a
 * class and opening and removing the followed page with raw touch events. A second test detaches
 * the followed and upcoming fragments before their loads answer, then sends a refresh broadcast.
 * It expects no RxJava error and the same number of refresh receivers afterwards.
 */
package tv.buka.android.ui.study;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.Screen;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.home.TeacherHomePageActivity;
import tv.buka.roomSdk.interaction.InteractionActivity;
import tv.buka.roomSdk.net.ABukaApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The study centre lists classes to come and finished ones, enters one, opens and removes a followed home page. */
@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /** A course of one chapter from start to end (seconds); answers its room alias. */
    private static String course(String token, String title, long start, long end) {
        // Every other courseCreate argument is a fixed default; only title, start and end (epoch
        // seconds) and the token vary.
        return JSON.parseObject(ABukaApiClient.courseCreate(1, title, "", 0, "", 0, 0, 0, "", 1, "", "", 0, 0, 0, "", "", 0L,
                start, end, token, "test").blockingFirst()).getString("course_chapter_alias");
    }

    private static void touch(View list, int action, float x, float y) {
        // Down and event time are both now, and meta state is 0, so each event stands as a fresh
        // touch.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void listsClassesEntersOneAndOpensAndRemovesAFollowedPage() throws Exception {
        String teacher = AppUsers.register(AppUsers.newPhone()).getString("token");
        // Course times are in seconds. Live runs from a minute ago to an hour ahead; past ran from
        // two hours ago to one hour ago.
        long now = System.currentTimeMillis() / 1000;
        String live = course(teacher, "Live lesson", now - 60, now + 3600);
        String past = course(teacher, "Past lesson", now - 7200, now - 3600);
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        for (String keyword : new String[]{live, past, "Li Maths"}) {
            // The lists checked below are expected to hold what these searches by alias and by Li
            // Maths find.
            ABukaApiClient.searchRoomOrHome(keyword, token, "test").blockingFirst();
        }
        final MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        final View screen = main.getWindow().getDecorView();

        Screen.tap(main, "Study");
        Screen.waitFor(() -> Screen.find(screen, "Live lesson") != null);
        assertNull(Screen.find(screen, "Past lesson"));
        Screen.tap(main, "Finished");
        Screen.waitFor(() -> Screen.find(screen, "Past lesson") != null);
        assertNull(Screen.find(screen, "Live lesson"));
        Screen.tap(main, "Upcoming");
        Screen.row(main, "Live lesson").performClick();
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(InteractionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Screen.tap(main, "Followed");
        Screen.waitFor(() -> Screen.find(screen, "Li Maths Studio") != null);
        View row = Screen.row(main, "Li Maths Studio");
        View list = (View) row.getParent();
        // Row coordinates are relative to the list, so y is the row's vertical middle in the list
        // the events are sent to.
        float y = row.getTop() + row.getHeight() / 2f;
        // A short down and up at mid-width is a tap, which opens the followed page.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() / 2f, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() / 2f, y);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Li Maths Studio", ((JSONObject) JSON.toJSON(page.getSerializableExtra("zhuYeListItem"))).getString("home_page_name"));

        // Swipe the row left, tap its delete button and confirm.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
        // Moving 290 px left from near the right edge swipes the row open.
        touch(list, MotionEvent.ACTION_MOVE, row.getRight() - 300, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 300, y);
        // A tap near the right edge hits the delete button the swipe revealed.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 10, y);
        Screen.tap(main, "OK");
        Screen.waitFor(() -> Screen.find(screen, "Nothing here yet") != null);
        // An empty array from the server confirms the follow was removed there, not only on
        // screen.
        assertEquals("[]", ABukaApiClient.pagesearch(token, "test").blockingFirst());
    }

    /** The followed and upcoming pages' views torn down with their lists unanswered: late replies and refreshes touch nothing. */
    @Test
    public void repliesAndRefreshesAfterTheViewsAreGoneAreDropped() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this list, so a late reply reaching a torn-down view
        // would show up in it.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            String phone = AppUsers.newPhone();
            AppUsers.register(phone);
            FragmentManager fm = AppUsers.logIn(phone, AppUsers.PWD).getSupportFragmentManager();
            Intent refresh = new Intent("action_refresh_studycenter");
            // The receiver count before teardown is the baseline for the end check.
            int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size();
            for (String tag : new String[]{"StudyCenterFragment2", "UndoClassFragment"}) {
                // Detach, attach, detach removes each fragment's views while the loads it started
                // may still be pending.
                fm.beginTransaction().detach(fm.findFragmentByTag(tag)).commitNow();
                fm.beginTransaction().attach(fm.findFragmentByTag(tag)).commitNow();
                fm.beginTransaction().detach(fm.findFragmentByTag(tag)).commitNow();
            }
            RuntimeEnvironment.getApplication().sendBroadcast(refresh);
            // The sleep gives pending replies time to arrive, and idling the looper runs whatever
            // they posted.
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            assertEquals("[]", errors.toString());
            fm.beginTransaction().attach(fm.findFragmentByTag("StudyCenterFragment2")).commitNow();
            // After reattaching, the count must match the baseline, so the detach and attach
            // cycles must not leave extra receivers behind.
            assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
        } finally {
            // Resetting the handler keeps this test's handler from catching errors in later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
