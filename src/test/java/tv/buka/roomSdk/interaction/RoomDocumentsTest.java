/*
 * Checks documents and the whiteboard in the room in both directions. On the teacher's own screen,
 * files open through the folder pop-up's "buka" JavaScript interface, and a student Peer checks
 * the RPCs this produces for opening, strokes, full screen, tabs and deletion. In the other
 * direction, a teacher Peer broadcasts document, stroke, full-screen, media and timer RPCs, and
 * the tests check the static MultipleView.list, the DocTitleView tabs and the URLs loaded into the
 * pages' WebViews. In these tests MultipleView.list holds one entry more than the open documents,
 * so its size shows opens and removals. Each test ends by closing its Peer and leaving the room.
 */
package tv.buka.roomSdk.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.view.multiple.DocTitleView;
import tv.buka.roomSdk.view.multiple.MultipleView;

/** Documents and whiteboard through the folder pop, pen strokes, full screen and tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomDocumentsTest {

    /**
     * Runs once before the tests of the class, which then share the same servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        RoomTestSupport.servers();
    }

    @Test
    public void teacherOpensDocumentFromFolderAndStudentsGetIt() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        // The student Peer uses the default join, which adds no stream.
        RoomTestSupport.Peer student = new RoomTestSupport.Peer("s" + System.nanoTime(), 2, "Stu", course);

        openFromFolder(room, "{\"type\":\"pdf\",\"url\":\"https://docs.example/a.pdf\",\"name\":\"Lesson\"}");

        // One document open gives two entries: the new page plus the one already present.
        assertEquals(2, MultipleView.list.size());
        // An open arrives as this RPC with view 1; the later delete arrives as the same type with
        // view 2.
        JSONObject doc = JSONObject.parseObject(student.rpc(4003).getString("message"));
        assertEquals("Lesson", doc.getString("docName"));
        assertEquals(1, doc.getIntValue("view"));
        // The url must carry the chapter id as room_id; the assertion message shows the full url
        // when it fails.
        assertTrue(doc.getString("url"), doc.getString("url").contains("room_id=" + course.getCourse_chapter_id()));
        String docId = doc.getString("id");

        // A stroke on the teacher's page reaches the student; the student's stroke is drawn on the teacher's board.
        js(MultipleView.list.get(1).getMultipleWebview().webView, "pptPaint", "line-1");
        // pptPaint sends the stroke as an RPC tagged with the document's id.
        JSONObject stroke = JSONObject.parseObject(student.rpc(4010).getString("message"));
        assertEquals("line-1", stroke.getString("data"));
        assertEquals(docId, stroke.getString("id"));
        // pptPaintLive takes another path: the student gets a packet whose body wraps the RPC type
        // and message.
        js(MultipleView.list.get(1).getMultipleWebview().webView, "pptPaintLive", "live-1");
        JSONObject live = JSONObject.parseObject(student.await('r', null).getString("body"));
        assertEquals(4010, live.getIntValue("type"));
        assertEquals("live-1", JSONObject.parseObject(live.getString("message")).getString("data"));
        // A stroke tagged with the whiteboard id must be drawn on the teacher's white page through
        // a bukaAction call.
        student.broadcastRpc(4010, "{\"id\":\"" + RoomUtils.WIHTE_DOC_ID + "\",\"data\":\"line-2\"}");
        WebView board = ((MultipleView) room.findViewById(R.id.multipleView)).getWhiteWebview();
        RoomTestSupport.await(() -> ("javascript:bukaAction(\"line-2\")").equals(shadowOf(board).getLastLoadedUrl()));

        // Full screen: the teacher double-taps the page title; the tabs show and the students follow.
        doubleTap(MultipleView.list.get(1).getMultipleWebview().findViewById(R.id.tv_name));
        // Entering full screen sends action 2 with this type; leaving it sends action 3.
        assertEquals(2, JSONObject.parseObject(student.rpc(4031).getString("message")).getIntValue("action"));
        DocTitleView tabs = room.findViewById(R.id.docTitleView);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // A document opened while in full screen adds a second tab.
        openFromFolder(room, "{\"type\":\"ppt\",\"url\":\"https://docs.example/b.ppt\",\"name\":\"Slides\"}");
        String secondId = JSONObject.parseObject(student.rpc(4003).getString("message")).getString("id");
        assertEquals(2, tabs.getChildCount());

        // A tap on a tab brings that page forward for everyone; its close icon removes the other one.
        tabs.getChildAt(0).findViewById(R.id.tv_title).performClick();
        // Tapping the first tab sends this type with the first document's id and makes its page
        // the found one.
        JSONObject tier = student.rpc(4031);
        assertEquals(docId, JSONObject.parseObject(tier.getString("message")).getString("id"));
        assertEquals(MultipleView.list.get(1).getMultipleWebview(), MultipleView.getFoundWebview());
        // Closing the second tab deletes that document for everyone, which brings the list back to
        // two entries.
        tabs.getChildAt(1).findViewById(R.id.iv_close).performClick();
        JSONObject deleted = JSONObject.parseObject(student.rpc(4003).getString("message"));
        assertEquals(secondId, deleted.getString("id"));
        assertEquals(2, deleted.getIntValue("view"));
        assertEquals(2, MultipleView.list.size());

        // A double tap on the tab leaves full screen.
        tabs.getChildAt(0).findViewById(R.id.tv_title).performClick();
        tabs.getChildAt(0).findViewById(R.id.tv_title).performClick();
        RoomTestSupport.await(() -> tabs.getVisibility() == View.GONE);
        assertEquals(3, JSONObject.parseObject(student.rpc(4031).getString("message")).getIntValue("action"));
        assertFalse(RoomUtils.isFull);

        student.close();
        RoomTestSupport.leave(room);
    }

    /** A student entering late gets the open document and the running timer, after a plain-text hand message too. */
    @Test
    public void aLateStudentGetsTheOpenDocumentAndTheTimer() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        // The Peer joins with the teacher's own user id in role 1, so its broadcasts come from the
        // teacher.
        RoomTestSupport.Peer speaker = new RoomTestSupport.Peer(teacher.getUser_id(), 1, "Teacher", course);
        // The hand message is a plain session string, not JSON, and must not stop the later replay
        // to the student.
        speaker.broadcastRpc(1005, "hand-session-1");
        speaker.broadcastRpc(4003, "{\"id\":\"d1\",\"url\":\"https://docs.example/c.pdf\",\"docName\":\"Notes\",\"view\":1,\"rpcNums\":1}");
        // The timer runs 300 s from now, with currentTime in seconds.
        speaker.broadcastRpc(4011, "{\"time\":300,\"currentTime\":" + System.currentTimeMillis() / 1000 + "}");
        // The student enters only after all three broadcasts, so it can get them only from the
        // room's state.
        InteractionActivity room = RoomTestSupport.enter(RoomTestSupport.login("137" + System.nanoTime() % 100000000L), 2, course);
        RoomTestSupport.await(() -> MultipleView.list.size() == 2);
        assertEquals(View.VISIBLE, room.findViewById(R.id.calendar_view).getVisibility());
        speaker.close();
        RoomTestSupport.leave(room);
    }

    @Test
    public void studentRoomFollowsTheTeachersDocuments() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        // The student is in the room first and the teacher Peer joins afterwards.
        InteractionActivity room = RoomTestSupport.enter(RoomTestSupport.login("137" + System.nanoTime() % 100000000L), 2, course);
        RoomTestSupport.Peer speaker = new RoomTestSupport.Peer(teacher.getUser_id(), 1, "Teacher", course);

        speaker.broadcastRpc(4003, "{\"id\":\"d1\",\"url\":\"https://docs.example/c.pdf\",\"docName\":\"Notes\",\"view\":1,\"rpcNums\":1}");
        RoomTestSupport.await(() -> MultipleView.list.size() == 2);
        WebView page = MultipleView.getFoundWebview().webView;
        // The page url must name the document as document_id=d1.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("document_id=d1"));
        // Action 2 for d1 puts the student's screen into full screen with one tab.
        speaker.broadcastRpc(4031, "{\"id\":\"d1\",\"action\":2}");
        DocTitleView tabs = room.findViewById(R.id.docTitleView);
        RoomTestSupport.await(() -> tabs.getVisibility() == View.VISIBLE && tabs.getChildCount() == 1);
        // The teacher's stroke reaches the document's page as a bukaAction call.
        speaker.broadcastRpc(4010, "{\"id\":\"d1\",\"data\":\"line-3\"}");
        RoomTestSupport.await(() -> "javascript:bukaAction(\"line-3\")".equals(shadowOf(page).getLastLoadedUrl()));
        // View 2 with the same id removes the document, so only the one remaining entry is left.
        speaker.broadcastRpc(4003, "{\"id\":\"d1\",\"view\":2,\"rpcNums\":2}");
        RoomTestSupport.await(() -> MultipleView.list.size() == 1);

        // An audio page opens once; the teacher's pause then reaches its player.
        String audio = "{\"id\":\"m1\",\"url\":\"https://docs.example/a.mp3\",\"docName\":\"Song\",\"view\":3,\"media\":";
        // The first media message opens the audio page with play on.
        speaker.broadcastRpc(4003, audio + "{\"audio\":true,\"play\":true,\"time\":0},\"rpcNums\":3}");
        RoomTestSupport.await(() -> MultipleView.list.size() == 2);
        WebView player = MultipleView.getFoundWebview().webView;
        speaker.broadcastRpc(4003, audio + "{\"audio\":true,\"play\":false,\"time\":12},\"rpcNums\":4}");
        // String.valueOf keeps the wait from failing on a page that has not loaded any url yet.
        RoomTestSupport.await(() -> String.valueOf(shadowOf(player).getLastLoadedUrl()).startsWith("javascript:bukaMedia("));
        // The pause reaches the player as escaped JSON inside the bukaMedia call.
        assertTrue(shadowOf(player).getLastLoadedUrl().contains("\\\"play\\\":false"));
        // The second media message updates the open page and opens no new one.
        assertEquals(2, MultipleView.list.size());

        speaker.close();
        RoomTestSupport.leave(room);
    }

    private static void openFromFolder(InteractionActivity room, String item) throws Exception {
        // Clicking the file icon opens the folder pop-up, whose WebView holds the buka interface.
        RoomTestSupport.click(room, R.id.iv_file);
        PopupWindow folder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        js(folder.getContentView().findViewById(R.id.webView), "clickItem", item);
    }

    /** The page calls the "buka" JavaScript interface. */
    static void js(View webView, String method, String arg) throws Exception {
        // Robolectric's shadow keeps the objects registered with addJavascriptInterface, so the
        // test can call the page side directly.
        Object buka = shadowOf((WebView) webView).getJavascriptInterface("buka");
        Method m = buka.getClass().getMethod(method, String.class);
        // setAccessible lets the call go through even if the interface class is not public.
        m.setAccessible(true);
        m.invoke(buka, arg);
        // The main looper is run afterwards so work the call posted is done before the test checks
        // it.
        RoomTestSupport.idle();
    }

    private static void doubleTap(View view) {
        // Two down/up pairs at the same point, 100 ms apart, fall within the platform's double-tap
        // timeout; the looper is run after them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 5, 5, 0));
        RoomTestSupport.idle();
    }
}
