/*
 * Tests the live course list in MainActivity: paging by pulls, reloads by broadcast, deletes from
 * the row menu, entering rooms by their kind, recordings, and replies that arrive after the view
 * is gone. Gestures are synthetic touch sequences sent to the SmartRefreshLayout. pull idles the
 * main looper afterwards, while drag does not, so a request can be left unanswered. waitForRows
 * polls the adapter count, which serves as the main check of each load.
 */
package tv.buka.android.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.R;
import tv.buka.android.Screen;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.interaction.InteractionActivity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.RoomUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so a few rows show without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LiveListFragmentTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class before any test, ahead of the first log-in made by the tests.
        StandIns.ensureStarted();
    }

    @Before
    public void english() {
        // Runs before every test, since the assertions match English texts such as "No more data".
        AppUsers.english();
    }

    /** A finger drag over the refresh layout: down (dy > 0) refreshes, up loads more. */
    private static void pull(MainActivity main, int dy) {
        drag(main, dy);
        shadowOf(getMainLooper()).idle();
    }

    /** The drag alone: the request it starts is not answered yet. */
    private static void drag(MainActivity main, int dy) {
        SmartRefreshLayout layout = main.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag starts near the top and an upward one near the bottom: dy 300 goes from
        // y 50 to 350, and dy -300 from 400 to 100.
        int y = dy > 0 ? 50 : 400;
        // Down, move and up come at 0, 50 and 100 ms, all at x 100, with the move and the up
        // sharing the end point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler);
    }

    private static void waitForRows(MainActivity main, int rows) throws Exception {
        // Polls until the adapter holds exactly the given number of rows.
        Screen.waitFor(() -> list(main).getAdapter().getItemCount() == rows);
    }

    private static void scrollToEnd(MainActivity main) {
        // The last position is count - 1, so with 30 rows the list scrolls to index 29 and an
        // upward pull then loads more.
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void refreshLoadMoreAndCreateBroadcastPageThroughTheCourses() throws Exception {
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        // 31 courses: the first page holds 30, one load more brings 31, and the next load more has
        // nothing left.
        for (int i = 1; i <= 31; i++) {
            AppUsers.createCourse(token, "Paging " + i, 0, "", 0);
        }
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 30);
        scrollToEnd(main);
        pull(main, -300);
        waitForRows(main, 31);
        scrollToEnd(main);
        pull(main, -300);
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());

        AppUsers.createCourse(token, "Made elsewhere", 0, "", 0);
        // The broadcast reloads from the first page, which shows 30 of the 32 courses; one more
        // load brings all 32.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_room_create"));
        waitForRows(main, 30);
        scrollToEnd(main);
        pull(main, -300);
        waitForRows(main, 32);
        scrollToEnd(main);
        assertTrue(Screen.describe(main).contains("Made elsewhere"));

        list(main).scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // A downward pull at the top refreshes back to the first page of 30 and must end the
        // refresh state.
        pull(main, 300);
        waitForRows(main, 30);
        assertFalse(((SmartRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void refreshOfAnEmptiedListEmptiesItAndStops() throws Exception {
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        JSONObject course = AppUsers.createCourse(token, "Soon gone", 0, "", 0);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 1);
        // Deleted on the server after the first load, so the refresh must empty the list, stop
        // refreshing and show the empty text.
        ABukaApiClient.courseDelete(course.getLongValue("course_id"), token, "test").blockingFirst();
        pull(main, 300);
        waitForRows(main, 0);
        assertFalse(((SmartRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(Screen.describe(main).contains("No classes yet"));
    }

    @Test
    public void aCourseEditedElsewhereShowsAfterTheChangeBroadcast() throws Exception {
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        JSONObject c = AppUsers.createCourse(token, "Before edit", 0, "", 0);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 1);
        // Keeps the ids, alias and times returned at creation and sets the title to "After edit".
        ABukaApiClient.courseUpdate(c.getLongValue("course_id"), c.getLongValue("course_chapter_id"), "After edit", "",
                c.getString("course_chapter_alias"), 0, "", 0, 0, 0, "", 1, "", "", 0, 0, 0, "", "", 0,
                c.getLongValue("course_chapter_start_time"), c.getLongValue("course_chapter_end_time"), token, "test").blockingFirst();
        // The list reloads on this broadcast, after which the new title must appear.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_room_change_info"));
        Screen.waitFor(() -> Screen.describe(main).contains("After edit"));
    }

    @Test
    public void rowMenuDeletesACourseAChapterAndLeavesAJoinedCourse() throws Exception {
        String other = AppUsers.register(AppUsers.newPhone()).getString("token");
        String joinedAlias = AppUsers.createCourse(other, "Joined course", 0, "", 0).getString("course_chapter_alias");
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        // Searching the other account's alias adds that course to this user's list, so three rows
        // load: the joined course, the own course and the series.
        ABukaApiClient.searchRoomOrHome(joinedAlias, token, "test").blockingFirst();
        AppUsers.createCourse(token, "Own course", 0, "", 0);
        AppUsers.createCourse(token, "Series course", 0, "", 1);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 3);

        // Each menu delete, confirmed with OK, must drop exactly one row; afterwards the server
        // must report no chapters left for this user.
        for (String title : new String[]{"Joined course", "Own course", "Series course"}) {
            int rows = list(main).getAdapter().getItemCount();
            Screen.row(main, title).findViewById(R.id.iv_pop).performClick();
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            Screen.find(menu, "Delete").performClick();
            Screen.tap(main, "OK");
            waitForRows(main, rows - 1);
            assertFalse(Screen.describe(main).contains(title));
        }
        assertEquals(0, JSONObject.parseObject(ABukaApiClient.newchapterlist(token, "test", 1, 30).blockingFirst()).getIntValue("count"));
    }

    @Test
    public void rowsEnterOpenPasswordAndPaidRooms() throws Exception {
        String teacher = AppUsers.register(AppUsers.newPhone()).getString("token");
        JSONObject open = AppUsers.createCourse(teacher, "Open room", 0, "", 0);
        // Created with the password "4321", which the test types later to enter.
        JSONObject locked = AppUsers.createCourse(teacher, "Locked room", 1, "4321", 0);
        String paidTeacher = ABukaApiClient.userLogin("13800000001", "", "123456", "test").blockingFirst();
        String paidToken = JSONObject.parseObject(paidTeacher).getString("token");
        JSONObject paid = AppUsers.createCourse(paidToken, "Paid room", 0, "", 0);
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        for (JSONObject c : new JSONObject[]{open, locked, paid}) {
            ABukaApiClient.searchRoomOrHome(c.getString("course_chapter_alias"), token, "test").blockingFirst();
        }
        // Sets a price of 1999 and encryption 4 on the seeded teacher's course, the values the
        // paid create in CourseScreensTest produces.
        ABukaApiClient.courseUpdate(paid.getLongValue("course_id"), paid.getLongValue("course_chapter_id"), "Paid room", "",
                paid.getString("course_chapter_alias"), 0, "", 1999, 1999, 0, "", 1, "", "", 0, 0, 4, "", "", 0,
                paid.getLongValue("course_chapter_start_time"), paid.getLongValue("course_chapter_end_time"), paidToken, "test")
                .blockingFirst();
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 3);

        Screen.row(main, "Locked room").performClick();
        // A wrong password shows the error; after OK no screen may have been started.
        Screen.type(main, R.id.et_description, "0000");
        Screen.tap(main, "OK");
        Screen.waitFor(() -> Screen.describe(main).contains("Wrong classroom password."));
        Screen.tap(main, "OK");
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        Screen.row(main, "Locked room").performClick();
        Screen.type(main, R.id.et_description, "4321");
        Screen.tap(main, "OK");
        // The right password must start the room with role 2.
        roomIntent(main, 2);

        Screen.row(main, "Paid room").performClick();
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The paid row opens the details screen with join type 1.
        assertEquals(1, details.getIntExtra("type_join_course", 0));

        // drag without idle leaves the reload unanswered, and the row tap below must still start
        // the room.
        drag(main, 300);
        // Tapped while the reload is unanswered.
        Screen.row(main, "Open room").performClick();
        Intent openRoom = roomIntent(main, 2);
        // Cleared so that the wait below sees the value the room sets on entry.
        RoomUtils.mySessionId = null;
        InteractionActivity room = Robolectric.buildActivity(InteractionActivity.class, openRoom).setup().get();
        Screen.waitFor(() -> RoomUtils.mySessionId != null);
        // Leaves the room, so nothing stays open after the test.
        room.roomBack(true);
    }

    /** The list's view torn down, once with its reload unanswered: a reply or a broadcast after touches nothing. */
    @Test
    public void aReplyOrBroadcastAfterTheViewIsGoneIsDropped() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Rx errors that reach no subscriber are collected here instead and must stay empty;
        // finally restores the default handler.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            String phone = AppUsers.newPhone();
            AppUsers.register(phone);
            MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
            FragmentManager fm = main.getSupportFragmentManager();
            Fragment live = fm.findFragmentByTag("LiveListFragment");
            // Detaching tears the view down, and the broadcast is then sent while the view is
            // gone.
            fm.beginTransaction().detach(live).commitNow();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_room_create"));
            shadowOf(getMainLooper()).idle();
            fm.beginTransaction().attach(live).commitNow();
            // Attaching then detaching at once leaves a reload without its reply; the sleep lets
            // the reply arrive, and idle delivers it.
            fm.beginTransaction().detach(live).commitNow();
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** The room screen the list opened, with this role. */
    private static Intent roomIntent(MainActivity main, int role) throws Exception {
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(InteractionActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(role, ((LoginRoomBean) room.getSerializableExtra("room_login_info")).getRole());
        return room;
    }

    /** The recordings screen that the activity started, opened. */
    private static RecordingManagmentActivity recordings(Activity from) throws Exception {
        Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RecordingManagmentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecordingManagmentActivity.class, intent).setup().get();
    }

    @Test
    public void recordingsOfAChapterOpenFromTheListAndTheFinishedRoom() throws Exception {
        String phone = AppUsers.newPhone();
        String token = AppUsers.register(phone).getString("token");
        AppUsers.createCourse(token, "Recorded course", 0, "", 0);
        // The searched alias joins the seeded finished lesson, so two rows load: the own course
        // and that lesson.
        ABukaApiClient.searchRoomOrHome("10000041", token, "test").blockingFirst();
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRows(main, 2);
        // The record icon opens the recordings screen; a new course has none, but its title still
        // shows.
        Screen.row(main, "Recorded course").findViewById(R.id.iv_record).performClick();
        RecordingManagmentActivity none = recordings(main);
        Screen.waitFor(() -> Screen.describe(none).contains("No recordings yet"));
        assertTrue(Screen.describe(none).contains("Recorded course"));

        // The seed teacher's finished lesson has two recordings; a tap plays one from the stand-in's files.
        Screen.row(main, "Finished lesson").findViewById(R.id.iv_record).performClick();
        RecordingManagmentActivity list = recordings(main);
        Screen.waitFor(() -> Screen.describe(list).contains("Finished lesson part 2"));
        Screen.tap(list, "Finished lesson part 1");
        String played = shadowOf(list).getNextStartedActivity().getDataString();
        // The played URI must point at files on the local host, on any port, with a numeric prefix
        // and the lesson's file name.
        assertTrue(played, played.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+_finished_lesson_1\\.mp4"));

        // Entering the finished room offers its replay.
        Screen.row(main, "Finished lesson").performClick();
        // Entering the finished room with role 2 offers a replay, which opens recordings from the
        // room itself.
        InteractionActivity room = Robolectric.buildActivity(InteractionActivity.class, roomIntent(main, 2)).setup().get();
        Screen.waitFor(() -> Screen.describe(room).contains("Watch replay"));
        Screen.tap(room, "Watch replay");
        RecordingManagmentActivity replay = recordings(room);
        Screen.waitFor(() -> Screen.describe(replay).contains("Finished lesson part 2"));
        room.roomBack(true);
    }
}
