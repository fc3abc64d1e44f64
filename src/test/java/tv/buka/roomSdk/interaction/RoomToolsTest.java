/*
 * Drives a student or teacher room through its tools and checks what each one sends or shows: the
 * quiz, random-pick and timer messages, photo upload onto the whiteboard, the settings switches,
 * headset and network broadcasts, leaving with confirmation or rating, and paging the user list.
 * Each test logs in, enters a room as role 1 (teacher) or 2 (student) and drives it with
 * RoomTestSupport.Peer clients, which broadcast or unicast RPCs and await replies. Tests poll with
 * RoomTestSupport.await or idle the main looper, because the messages arrive asynchronously.
 * Static room data and shadow dialogs are reset before each test so that the lookups only see this
 * test's state.
 */
package tv.buka.roomSdk.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.db.LogNormalBean;
import tv.buka.roomSdk.db.LogNormalDao;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.UserManagerPop;

/** The room's tools: quiz, random pick and timer; photo upload; settings and device events; leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomToolsTest {

    /**
     * Runs once per class through RoomTestSupport.servers, so that every test below can log in and
     * enter rooms.
     */
    @BeforeClass
    public static void servers() throws Exception {
        RoomTestSupport.servers();
    }

    /**
     * Runs before each test, so that a room from a previous test leaves nothing behind.
     */
    @Before
    public void freshRoomState() {
        // Clears RoomUtils' static room state, such as mySessionId, which the removal step reads.
        RoomUtils.destoryStaticData();
        // Without this reset, getLatestDialog could return a dialog from an earlier test and the
        // first await would pass at once.
        ShadowDialog.reset();
    }

    /**
     * The student's room must react to three teacher broadcasts in turn, and each dialog or view
     * must close again when the matching closing RPC arrives.
     */
    @Test
    public void quizRandomPickAndTimerReachTheStudentAndTheAnswerComesBack() throws Exception {
        // The course belongs to the fixed teacher account; the student entering it gets a fresh
        // phone number, so a new user is created.
        CourseEntity course = RoomTestSupport.course(RoomTestSupport.login("13800000001"));
        InteractionActivity room = RoomTestSupport.enter(RoomTestSupport.login(phone()), 2, course);
        // The teacher is a peer client with role 1, and the nanoTime suffix keeps its id unique
        // across runs.
        RoomTestSupport.Peer teacher = new RoomTestSupport.Peer("t" + System.nanoTime(), 1, "Teach", course);

        // RPC 4026 carries the option list; three options must yield three children in ll_options.
        teacher.broadcastRpc(4026, "{\"options\":[\"A\",\"B\",\"C\"]}");
        RoomTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog quiz = ShadowDialog.getLatestDialog();
        LinearLayout options = quiz.findViewById(R.id.ll_options);
        assertEquals(3, options.getChildCount());
        ((CompoundButton) options.getChildAt(1)).setChecked(true);
        quiz.findViewById(R.id.tv_submit).performClick();
        // Submitting sends RPC 4028 back to the teacher, with the answer as a JSON string in its
        // message field.
        assertEquals("{\"answer\":\"B\"}", teacher.rpc(4028).getString("message"));
        assertFalse(quiz.isShowing());
        // A second 4026 shows the same Dialog object again, and 4027 then closes it without any
        // answer being sent.
        teacher.broadcastRpc(4026, "{\"options\":[\"Yes\",\"No\"]}");
        RoomTestSupport.await(quiz::isShowing);
        teacher.broadcastRpc(4027, "");
        RoomTestSupport.await(() -> !quiz.isShowing());

        // RPC 1035 opens a dialog other than the quiz; the await compares it against quiz to be
        // sure a new one appeared.
        teacher.broadcastRpc(1035, "Ready");
        RoomTestSupport.await(() -> ShadowDialog.getLatestDialog() != quiz && ShadowDialog.getLatestDialog().isShowing());
        Dialog pick = ShadowDialog.getLatestDialog();
        TextView name = pick.findViewById(R.id.tv_name);
        assertEquals("Ready", name.getText().toString());
        // RPC 1036 updates the name shown in the open dialog, and 1037 closes it.
        teacher.broadcastRpc(1036, "Stu");
        RoomTestSupport.await(() -> "Stu".equals(name.getText().toString()));
        teacher.broadcastRpc(1037, "");
        RoomTestSupport.await(() -> !pick.isShowing());

        // RPC 4011 with a time makes calendar_view visible, and 4012 sets it to GONE rather than
        // INVISIBLE.
        View timer = room.findViewById(R.id.calendar_view);
        teacher.broadcastRpc(4011, "{\"time\":90}");
        RoomTestSupport.await(() -> timer.getVisibility() == View.VISIBLE);
        teacher.broadcastRpc(4012, "");
        RoomTestSupport.await(() -> timer.getVisibility() == View.GONE);
        teacher.close();
        RoomTestSupport.leave(room);
    }

    /**
     * The teacher chooses an album photo, and the whiteboard must receive a bukaAddImg call that
     * carries the uploaded file's http URL.
     */
    @Test
    public void chosenPhotoIsUploadedOntoTheWhiteboard() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, RoomTestSupport.course(teacher));
        // Waits out the click throttle, because entering the room may have counted as the last
        // click.
        later();
        RoomTestSupport.click(room, R.id.iv_photo);
        // The iv_photo click shows a popup window whose tv_album entry starts the picker.
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.tv_album).performClick();
        RoomTestSupport.idle();

        // The album choice must start an ACTION_PICK activity for a result; the result is then fed
        // back for that same intent.
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A small temporary .jpg with a few bytes is enough, because only the upload and the URL
        // are checked.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        WebView board = ((MultipleView) room.findViewById(R.id.multipleView)).getWhiteWebview();
        // The board loads a javascript: URL, and the await waits until its argument begins with
        // http, that is, until the upload has answered.
        RoomTestSupport.await(() -> String.valueOf(shadowOf(board).getLastLoadedUrl()).startsWith("javascript:bukaAddImg('http"));
        assertTrue(shadowOf(board).getLastLoadedUrl(), shadowOf(board).getLastLoadedUrl().contains("/files/"));
        RoomTestSupport.leave(room);
    }

    /**
     * Settings changes must reach the media engine and the peers, and device broadcasts must
     * switch the speaker and log the network type.
     */
    @Test
    public void settingsSwitchCameraAndMicAndDeviceEventsRouteAudio() throws Exception {
        // Registers camera 0 as front and camera 1 as back, so choosing the rear camera must store
        // "1" in the engine parameters.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        RoomTestSupport.Peer student = new RoomTestSupport.Peer("s" + System.nanoTime(), 2, "Stu", course);

        later();
        RoomTestSupport.click(room, R.id.iv_setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CompoundButton) settings.findViewById(R.id.rb_after)).setChecked(true);
        assertTrue(engineParams().containsValue("1"));
        ((CompoundButton) settings.findViewById(R.id.sb_video)).setChecked(false);
        student.await('p', null);
        JSONObject republished = JSON.parseObject(student.await('i', null).getString("status_extend"));
        assertFalse(JSON.parseObject(republished.getString("stream_info")).getBooleanValue("has_video"));
        CompoundButton mic = settings.findViewById(R.id.sb_audio);
        // After being unchecked, the audio switch is asserted to still be checked.
        mic.setChecked(false);
        assertTrue(mic.isChecked());

        AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
        // A headset plug with state 1 turns the speakerphone off, and state 0 turns it back on;
        // each broadcast needs an idle pass before the check.
        room.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        RoomTestSupport.idle();
        assertFalse(audio.isSpeakerphoneOn());
        room.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        RoomTestSupport.idle();
        assertTrue(audio.isSpeakerphoneOn());

        // A connectivity broadcast must leave a not-yet-uploaded normal log whose text mentions
        // netType; the loop accepts any such log.
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RoomTestSupport.idle();
        boolean logged = false;
        for (LogNormalBean log : new LogNormalDao(room).queryAllNoUpload()) {
            logged |= log.getLog().contains("netType");
        }
        assertTrue(logged);
        student.close();
        RoomTestSupport.leave(room);
    }

    /**
     * Three leave paths: the teacher confirms an alert, the student rates the lesson, and a
     * student the teacher removes is closed.
     */
    @Test
    public void teacherConfirmsLeavingStudentRatesAndRemovedStudentLeaves() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        RoomTestSupport.Peer student = new RoomTestSupport.Peer("s" + System.nanoTime(), 2, "Stu", course);
        // For a teacher, the back key shows an alert, and the first child of ll_alert_buttons
        // confirms leaving.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons)).getChildAt(0).performClick();
        assertTrue(room.isFinishing());
        // The student peer must then receive RPC 1020, whose type field also reads 1020.
        assertEquals(1020, student.rpc(1020).getIntValue("type"));
        student.close();
        RoomTestSupport.leave(room);

        // For a student, the back key shows a rating popup instead of an alert.
        room = RoomTestSupport.enter(RoomTestSupport.login(phone()), 2, course);
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View rating = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A grade of 4 and a text are submitted; the room finishes, and the server's chapter holds
        // the comment with content and score 4 as its first entry.
        rating.findViewById(R.id.iv_grade4).performClick();
        ((EditText) rating.findViewById(R.id.et_content)).setText("Clear lesson");
        rating.findViewById(R.id.tv_submit).performClick();
        InteractionActivity rated = room;
        RoomTestSupport.await(rated::isFinishing);
        JSONObject comment = comments(course).get(0);
        assertEquals("Clear lesson", comment.getString("content"));
        assertEquals(4, comment.getIntValue("score"));
        RoomTestSupport.leave(room);

        // A peer with the teacher's user id sends RPC 1015 only to this student's session id, and
        // the student's room must then finish.
        room = RoomTestSupport.enter(RoomTestSupport.login(phone()), 2, course);
        RoomTestSupport.Peer speaker = new RoomTestSupport.Peer(teacher.getUser_id(), 1, "Teach", course);
        speaker.unicastRpc(1015, "", RoomUtils.mySessionId);
        InteractionActivity removed = room;
        RoomTestSupport.await(removed::isFinishing);
        speaker.close();
        RoomTestSupport.leave(room);
    }

    /**
     * With 55 students already in the course, opening the user list shows a first page, and a
     * scroll to the end loads the rest.
     */
    @Test
    public void userListLoadsMoreThanOnceAndAddsTheFetchedUsers() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        List<RoomTestSupport.Peer> students = new ArrayList<>();
        // Each student id gets its index and nanoTime, so all 55 are distinct.
        for (int i = 0; i < 55; i++) {
            students.add(new RoomTestSupport.Peer("s" + i + "_" + System.nanoTime(), 2, "Stu " + i, course));
        }
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        later();
        RoomTestSupport.click(room, R.id.iv_users);
        ListView users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.userListView);
        // The first page is recorded so that it can be shown to be smaller than the full list.
        int firstPage = users.getAdapter().getCount();
        // Read by reflection, so that the test can watch the popup's isLoading and isShow flags.
        UserManagerPop pop = (UserManagerPop) field(room, "mUserManagerPop");

        // After the first load the adapter must hold 56 users, the 55 students plus the teacher.
        scrollToEnd(users);
        RoomTestSupport.await(() -> !pop.isLoading);
        assertEquals(56, users.getAdapter().getCount());
        assertTrue(firstPage < 56);
        // A second scroll to the end, with all 56 already listed, still starts a fetch at once, so
        // isLoading is true before the await.
        scrollToEnd(users);
        assertTrue(pop.isLoading);
        RoomTestSupport.await(() -> !pop.isLoading);
        // Closed by a touch outside, it no longer counts as showing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertFalse(pop.isShow);
        for (RoomTestSupport.Peer student : students) {
            student.close();
        }
        RoomTestSupport.leave(room);
    }

    /**
     * Acts out a scroll to the list's end by calling the list's own scroll listener, as a real
     * fling would.
     */
    private static void scrollToEnd(ListView users) {
        AbsListView.OnScrollListener listener = shadowOf(users).getOnScrollListener();
        int count = users.getAdapter().getCount();
        // First visible item 0 with every item visible and the same total puts the last row on
        // screen; for a count of 20 the call is onScroll(users, 0, 20, 20).
        listener.onScroll(users, 0, count, count);
        // The idle scroll state then follows, the moment at which the listener checks whether to
        // load more.
        listener.onScrollStateChanged(users, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Reads a private field declared on the owner's own class; a field declared only in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Builds a CameraInfo with only the facing set, which is all the camera choice above relies
     * on.
     */
    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /** The media engine stand-in's parameters (camera per stream). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> engineParams() throws Exception {
        // The params field is read on the object that bkrtc_impl.GetInstance returns, so the map
        // is the one the room writes to.
        Field params = com.minerel.bkrtc_impl.class.getDeclaredField("params");
        params.setAccessible(true);
        return (Map<String, String>) params.get(com.minerel.bkrtc_impl.GetInstance());
    }

    /** The comments the REST stand-in holds for the course's chapter. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> comments(CourseEntity course) throws Exception {
        // CHAPTERS is a static map keyed by chapter id, so the chapter is looked up with
        // course_chapter_id, and a course with no entry gives a null chapter.
        Field chapters = Class.forName("standin.ApiCourses").getDeclaredField("CHAPTERS");
        chapters.setAccessible(true);
        Object chapter = ((Map<Long, Object>) chapters.get(null)).get(course.getCourse_chapter_id());
        Field comments = chapter.getClass().getDeclaredField("comments");
        comments.setAccessible(true);
        return (List<JSONObject>) comments.get(chapter);
    }

    private static String phone() {
        // Gives a new number per call: if nanoTime mod 100000000 is 12345678, the result is
        // 13612345678; a remainder with fewer digits, such as 345, gives the shorter 136345.
        return "136" + (System.nanoTime() % 100000000L);
    }

    /** Lets the screen's click throttle (500 ms, wall clock) pass. */
    private static void later() throws InterruptedException {
        Thread.sleep(600);
    }
}
