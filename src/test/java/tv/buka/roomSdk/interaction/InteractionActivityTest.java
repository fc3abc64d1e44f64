/*
 * Drives the real room screen end to end under Robolectric. Each room test logs users in, creates
 * a course, enters InteractionActivity through RoomTestSupport and adds Peer members to the same
 * room. It then works the screen's views (video list, user list pop-up, chat dialog, hand button)
 * and checks both the UI and the packets the Peers receive. Peers act on the room by broadcasting
 * RPCs or calling signal paths, and the screen reacts asynchronously, so checks poll with
 * RoomTestSupport.await, which runs the main looper. The room tests end by closing their Peers and
 * calling RoomTestSupport.leave, because the next enter replaces the shared activity controller.
 */
package tv.buka.roomSdk.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.minerel.bkrtc_impl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;

/** The room: enter, a second member, chat, hand and stage, moderation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InteractionActivityTest {

    /**
     * Runs once before any test of the class, so all tests share the same servers and the accounts
     * created on them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        RoomTestSupport.servers();
    }

    @Test
    public void teacherEntersWithOwnVideoAndStudentSeesCountdownBeforeStart() {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        VideoViewRelativeLayout videos = room.findViewById(R.id.ll_users);
        // The own video view is added asynchronously after entering, so the size is polled until
        // it reaches one.
        RoomTestSupport.await(() -> videos.videoViewList.size() == 1);
        assertEquals(teacher.getUser_id(), videos.videoViewList.get(0).userId);
        // The room id label is "ID:" followed by the chapter alias, so an alias of "abc" would
        // read "ID:abc".
        assertEquals("ID:" + course.getCourse_chapter_alias(), text(room, R.id.tv_room_id));
        // Leaving first is needed because enter overwrites the one static controller that leave
        // later destroys.
        RoomTestSupport.leave(room);

        // Starting 600 s from now means the course has not begun when the student enters; it ends
        // an hour after that start.
        long start = System.currentTimeMillis() / 1000 + 600;
        CourseEntity later = JSON.parseObject(ABukaApiClient.courseCreate(0, "Later " + System.nanoTime(), "intro", 0, "", 0, 0, 0,
                "", 1, "13800000001", "", 0, 0, 0, null, "", 0L, start, start + 3600, teacher.getToken(),
                RoomTestSupport.DEVICE).blockingFirst(), CourseEntity.class);
        // A fresh phone number gives a new account, which enters in role 2.
        InteractionActivity student = RoomTestSupport.enter(RoomTestSupport.login(phone()), 2, later);
        // The countdown is taken as the latest pop-up window the application has shown, so no
        // other pop-up may open between entering and this line.
        PopupWindow countdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(countdown.isShowing());
        assertFalse(((TextView) countdown.getContentView().findViewById(R.id.tv_count_down)).getText().toString().isEmpty());
        RoomTestSupport.leave(student);
    }

    @Test
    public void studentAppearsInTeachersListAndVideosAndLeaves() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        // A role 2 peer also adds a stream status, so the teacher's screen should end up with two
        // video views.
        RoomTestSupport.Peer student = peer("Stu", 2, course);
        VideoViewRelativeLayout videos = room.findViewById(R.id.ll_users);
        RoomTestSupport.await(() -> videos.videoViewList.size() == 2);

        // openUsers waits out the click throttle and then opens the user list pop-up.
        ListView users = openUsers(room);
        assertNotNull(row(users, "Stu"));
        // The student leaves through the signal path and not by closing, so the teacher's screen
        // has to react to the logout itself.
        student.call("/signal/room/logout");
        // Both conditions are checked together, and row rebuilds the rows on every poll, so a
        // stale row view cannot satisfy the wait.
        RoomTestSupport.await(() -> videos.videoViewList.size() == 1 && row(users, "Stu") == null);
        student.close();
        RoomTestSupport.leave(room);
    }

    @Test
    public void chatShowsInBothListsAndChatBannedStudentCannotSend() throws Exception {
        // The student here is the screen's own user; the teacher is a role 1 Peer, which joins
        // without publishing.
        UserInfoEntity user = RoomTestSupport.login(phone());
        CourseEntity course = RoomTestSupport.course(RoomTestSupport.login("13800000001"));
        InteractionActivity room = RoomTestSupport.enter(user, 2, course);
        RoomTestSupport.Peer teacher = peer("Teach", 1, course);

        // Without this pause the chat button click could fall inside the screen's 500 ms click
        // throttle and be ignored.
        later();
        RoomTestSupport.click(room, R.id.tv_chat);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        // The teacher Peer receives the sent text as the message field of the packet it waits for.
        assertEquals("hello", teacher.await('f', null).getString("message"));
        teacher.call("/signal/chat/broadcast", "message", "hi");
        RecyclerView chats = room.findViewById(R.id.recycler);
        RoomTestSupport.await(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2);
        // The own nickname is "Me " plus the role given to enter, so a role 2 user shows as "Me
        // 2".
        assertEquals("Me 2: hello", chatRow(chats, 0));
        assertEquals("Teach: hi", chatRow(chats, 1));

        // A broadcast with room_speak set to 1 bans chat for the room; the test expects it to add
        // a third row to the chat list.
        teacher.broadcastRpc(1016, "{\"room_speak\":1}");
        RoomTestSupport.await(() -> chats.getAdapter().getItemCount() == 3);
        // Resetting makes getLatestDialog return null unless the next click opens a new dialog.
        ShadowDialog.reset();
        later();
        RoomTestSupport.click(room, R.id.tv_chat);
        // With chat banned, the click shows a toast instead of the input dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(room.getString(R.string.JinZiFaYan), ShadowToast.getTextOfLatestToast());
        teacher.close();
        RoomTestSupport.leave(room);
    }

    /** Past the first page of 50 members, the own user is not in the login's list and is looked up later. */
    @Test
    public void inACrowdedRoomOwnChatShowsAndRoomMuteStopsStageAudio() throws Exception {
        // Registering a camera lets the own user publish with a camera stream, which
        // publishedAudio looks up later.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CourseEntity course = RoomTestSupport.course(RoomTestSupport.login("13800000001"));
        List<RoomTestSupport.Peer> crowd = new ArrayList<>();
        // Fifty Peers fill the first page of members; only the first joins as a teacher (role 1),
        // and nanoTime keeps each user id unique.
        for (int i = 0; i < 50; i++) {
            crowd.add(new RoomTestSupport.Peer("c" + i + "_" + System.nanoTime(), i == 0 ? 1 : 2, "C" + i, course));
        }
        // The own user joins as the fifty-first member, so it falls past the first page.
        InteractionActivity room = RoomTestSupport.enter(RoomTestSupport.login(phone()), 2, course);
        later();
        RoomTestSupport.click(room, R.id.tv_chat);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        RecyclerView chats = room.findViewById(R.id.recycler);
        RoomTestSupport.await(() -> chats.getAdapter() != null);
        // The own line must still carry the own nickname even though the user was found only after
        // the login's list.
        assertEquals("Me 2: hello", chatRow(chats, 0));

        // The room mute comes first, then the same stage RPC with the own session id that the
        // stage test uses to start publishing.
        crowd.get(0).broadcastRpc(4029, "{\"room_mute\":1}");
        crowd.get(0).broadcastRpc(1005, RoomUtils.mySessionId);
        // Waits until the teacher Peer receives the packet that, in the stage test, carries the
        // new publish status.
        crowd.get(0).await('i', null);
        // The audio flag of the latest camera stream has to turn off because the room is muted.
        RoomTestSupport.await(() -> !publishedAudio());
        for (RoomTestSupport.Peer peer : crowd) {
            peer.close();
        }
        RoomTestSupport.leave(room);
    }

    @Test
    public void raisedHandReachesTeacherAndStageStartsAndStopsPublish() throws Exception {
        UserInfoEntity user = RoomTestSupport.login(phone());
        CourseEntity course = RoomTestSupport.course(RoomTestSupport.login("13800000001"));
        InteractionActivity room = RoomTestSupport.enter(user, 2, course);
        RoomTestSupport.Peer teacher = peer("Teach", 1, course);
        // The own session id is set by enter and is what the teacher Peer expects in the hand and
        // stage messages.
        String self = RoomUtils.mySessionId;

        View hand = room.findViewById(R.id.iv_hand);
        // Pressing the hand sends one RPC carrying the own session id at once.
        hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(self, teacher.rpc(1004).getString("message"));
        // Releasing the hand sends a second RPC only after a delay, so later() advances the looper
        // before the check.
        hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        later();
        assertEquals(self, teacher.rpc(1011).getString("message"));

        // Broadcasting the own session id with this type puts the own user on stage, which starts
        // a publish.
        teacher.broadcastRpc(1005, self);
        JSONObject published = teacher.await('i', null);
        assertEquals(self, published.getString("session_id"));
        // stream_info is a JSON string inside the status_extend JSON string, so it is parsed
        // twice.
        JSONObject stream = JSON.parseObject(JSON.parseObject(published.getString("status_extend")).getString("stream_info"));
        assertTrue(stream.getBooleanValue("has_audio"));
        assertFalse(stream.getBooleanValue("has_video"));
        VideoViewRelativeLayout videos = room.findViewById(R.id.ll_users);
        RoomTestSupport.await(() -> videos.videoViewList.size() == 1);
        teacher.broadcastRpc(1006, self);
        // Taking the user off stage removes the same status the publish added, so the status ids
        // must match.
        assertEquals(published.getString("status_id"), teacher.await('p', null).getString("status_id"));
        RoomTestSupport.await(() -> videos.videoViewList.isEmpty());
        teacher.close();
        RoomTestSupport.leave(room);
    }

    @Test
    public void handsResetByALoweredHandLeaveOnlyLaterHandsCounted() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        RoomTestSupport.Peer first = peer("Ann", 2, course);
        RoomTestSupport.Peer second = peer("Bob", 2, course);
        VideoViewRelativeLayout videos = room.findViewById(R.id.ll_users);
        // Three views: the teacher's own and one for each publishing student.
        RoomTestSupport.await(() -> videos.videoViewList.size() == 3);
        // Each student raises a hand with an empty message, so the counter should start with "2/".
        first.broadcastRpc(1004, "");
        second.broadcastRpc(1004, "");
        RoomTestSupport.await(() -> text(room, R.id.tv_speak_num).startsWith("2/"));
        // One student's lowered hand hides the whole counter, not just that student's entry.
        first.broadcastRpc(1011, "");
        RoomTestSupport.await(() -> room.findViewById(R.id.ll_speak_num).getVisibility() == View.GONE);
        // After the reset, only this new hand counts, so the counter reads "1/" although the
        // second student raised a hand earlier.
        first.broadcastRpc(1004, "");
        RoomTestSupport.await(() -> room.findViewById(R.id.ll_speak_num).getVisibility() == View.VISIBLE);
        assertEquals("1/", text(room, R.id.tv_speak_num).substring(0, 2));
        first.close();
        second.close();
        RoomTestSupport.leave(room);
    }

    @Test
    public void teacherModeratesStudentAndRoom() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        RoomTestSupport.Peer student = peer("Stu", 2, course);
        VideoViewRelativeLayout videos = room.findViewById(R.id.ll_users);
        RoomTestSupport.await(() -> videos.videoViewList.size() == 2);
        ListView users = openUsers(room);

        // The voice icon of a student's row mutes that student; the new privilege is read from the
        // student's next updated user_extend.
        row(users, "Stu").findViewById(R.id.iv_voice).performClick();
        assertEquals(1, privilege(student).getPerson_mute());
        // The user list accepts only one click every 2 s, so each click is preceded by a 2.1 s
        // sleep.
        listThrottle();
        row(users, "Stu").findViewById(R.id.iv_auth).performClick();
        assertEquals(1, privilege(student).getPerson_authorization());
        listThrottle();
        // Tapping the name opens a pop-up menu for that member, whose award item raises the
        // member's cup count.
        row(users, "Stu").findViewById(R.id.tv_name).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_award).performClick();
        assertEquals(1, privilege(student).getPerson_cup());

        listThrottle();
        // The own row "Me 1" carries the room-wide mute and chat-ban buttons, whose RPCs the
        // student Peer receives.
        row(users, "Me 1").findViewById(R.id.tv_no_mute).performClick();
        assertEquals("{\"room_mute\":1}", student.rpc(4029).getString("message"));
        listThrottle();
        row(users, "Me 1").findViewById(R.id.tv_no_speak).performClick();
        assertEquals("{\"room_speak\":1}", student.rpc(1016).getString("message"));

        listThrottle();
        row(users, "Stu").findViewById(R.id.tv_name).performClick();
        // Shifting a member out asks for confirmation; the first button of the alert confirms it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_shift_out).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons)).getChildAt(0).performClick();
        // The student must receive the shift-out RPC sent from the teacher's own session.
        assertEquals(RoomUtils.mySessionId, student.rpc(1015).getString("send_session_id"));
        student.close();
        RoomTestSupport.leave(room);
    }

    @Test
    public void chatBanRefusedByTheServerChangesNothing() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        // Deleting the chapter on the server makes the later ban request fail.
        ABukaApiClient.chapterDelete(course.getCourse_chapter_id(), teacher.getToken(), RoomTestSupport.DEVICE).blockingFirst();
        ListView users = openUsers(room);
        row(users, "Me 1").findViewById(R.id.tv_no_speak).performClick();
        // The failure shows up as an alert dialog, so the wait is for a dialog with alert buttons.
        RoomTestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons) != null);
        // After the failure, the button label must still be the unbanned QuanTiJinYan text.
        assertEquals(room.getString(R.string.QuanTiJinYan), ((TextView) row(users, "Me 1").findViewById(R.id.tv_no_speak)).getText());
        RoomTestSupport.leave(room);
    }

    @Test
    public void loginElsewhereLeavesTheRoom() throws Exception {
        UserInfoEntity user = RoomTestSupport.login(phone());
        InteractionActivity room = RoomTestSupport.enter(user, 2, RoomTestSupport.course(RoomTestSupport.login("13800000001")));
        // The same user id logs in again from a Peer, which makes the screen show a dialog; its
        // first button closes the room.
        RoomTestSupport.Peer elsewhere = new RoomTestSupport.Peer(user.getUser_id(), 2, "Me 2", RoomTestSupport.course(
                RoomTestSupport.login("13800000001")));
        RoomTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons)).getChildAt(0).performClick();
        RoomTestSupport.await(room::isFinishing);
        elsewhere.close();
        // leave skips roomBack here because the screen is already finishing.
        RoomTestSupport.leave(room);
    }

    @Test
    public void recycledUserRowKeepsNoListenerOfItsFormerUser() {
        // Only the first member has audio on; all three rows are bound by one adapter in role 1.
        RoomUserExtendEntity speaking = member("On", 3);
        speaking.setAudioStatus(true);
        List<String> calls = new ArrayList<>();
        // The callback is a dynamic proxy that records the name of every method called on it and
        // returns null.
        UserManagerAdapter adapter = new UserManagerAdapter(RuntimeEnvironment.getApplication(), 1,
                Arrays.asList(speaking, member("Off", 3), member("Web", 1)),
                (UserManagerAdapter.UserItemCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{UserManagerAdapter.UserItemCallback.class}, (p, m, a) -> {
                            calls.add(m.getName());
                            return null;
                        }));
        // The row is first built for the speaking member and then reused as the convert view for
        // the second member.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        row.findViewById(R.id.iv_voice).performClick();
        row.findViewById(R.id.iv_auth).performClick();
        // Reused once more for the third member, whose sdk value is 1.
        row = adapter.getView(2, row, null);
        row.findViewById(R.id.iv_video).performClick();
        row.findViewById(R.id.tv_name).performClick();
        // An empty list prints as "[]", so any callback reached by these clicks fails the test.
        assertEquals("[]", calls.toString());
    }

    /**
     * The name fills several fields of the entity; sdk is the only other value a caller chooses.
     */
    private static RoomUserExtendEntity member(String name, int sdk) {
        return new RoomUserExtendEntity(name, "", 2, name, name, new PrivilegeEntity(), "", "1", "test", sdk, "peer");
    }

    /** A student or teacher member that also publishes a stream. */
    private static RoomTestSupport.Peer peer(String name, int role, CourseEntity course) throws Exception {
        // nanoTime keeps each Peer's user id unique within a run.
        String userId = "p" + System.nanoTime();
        RoomTestSupport.Peer peer = new RoomTestSupport.Peer(userId, role, name, course);
        // Role 1 joins without a stream status; any other role also adds one, which gives it a
        // video view.
        if (role != 1) {
            JSONObject extend = new JSONObject();
            extend.put("session_id", peer.sessionId);
            extend.put("user_id", userId);
            extend.put("role", role);
            extend.put("user_extend", new Gson().toJson(new RoomUserExtendEntity(userId, "", role, name, userId,
                    new PrivilegeEntity(), peer.token, "1", "test", 3, "peer")));
            // aid is the user id's hash code masked to its low 16 bits (0 to 65535); a hash of
            // 0x12345678 gives 0x5678, which is 22136.
            extend.put("stream_info", "{\"aid\":" + (userId.hashCode() & 0xffff) + ",\"vid\":1,\"content_type\":1,"
                    + "\"has_audio\":true,\"has_video\":true}");
            peer.call("/signal/status/add", "tag", "stream", "status_extend", extend.toJSONString());
        }
        return peer;
    }

    private static PrivilegeEntity privilege(RoomTestSupport.Peer member) throws Exception {
        // Waits for the member's next packet of that kind and decodes its user_extend JSON with
        // Gson.
        String extend = member.await('d', null).getString("user_extend");
        return new Gson().fromJson(extend, RoomUserExtendEntity.class).getPrivilege();
    }

    private static ListView openUsers(InteractionActivity room) throws InterruptedException {
        // Clicking the users icon is subject to the click throttle, hence the pause first.
        later();
        RoomTestSupport.click(room, R.id.iv_users);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(R.id.userListView);
    }

    private static View row(ListView users, String name) {
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convert view, so views are not recycled across
            // rows; the scan returns null when no nickname matches.
            View row = users.getAdapter().getView(i, null, users);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String chatRow(RecyclerView chats, int position) {
        RecyclerView.Adapter adapter = chats.getAdapter();
        // Creates and binds a holder outside any layout pass, because the RecyclerView may not
        // have laid out its rows in the test.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(chats, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView text = holder.itemView.findViewById(R.id.tv_chat);
        // The text is polled because binding may fill it in asynchronously.
        RoomTestSupport.await(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    /** Whether the engine stand-in still sends the audio of the latest publish (the streams with a camera). */
    @SuppressWarnings("unchecked")
    private static boolean publishedAudio() throws Exception {
        Field streams = bkrtc_impl.class.getDeclaredField("streams");
        Field params = bkrtc_impl.class.getDeclaredField("params");
        streams.setAccessible(true);
        params.setAccessible(true);
        Map<Integer, boolean[]> tracks = (Map<Integer, boolean[]>) streams.get(bkrtc_impl.GetInstance());
        Map<String, String> cameras = (Map<String, String>) params.get(bkrtc_impl.GetInstance());
        // Picks the highest stream id that has a "camera.<id>" parameter and returns its first
        // track flag. With streams 3, 5 and 7 and parameters for camera.3 and camera.5, it reads
        // stream 5. Optional.get throws if no stream has a camera.
        return tracks.get(tracks.keySet().stream().filter(id -> cameras.containsKey("camera." + id)).max(Integer::compare).get())[0];
    }

    private static String text(InteractionActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static String phone() {
        // The remainder is not zero-padded: a nanoTime of 123456789012 gives "13956789012", and a
        // small remainder gives a shorter number.
        return "139" + (System.nanoTime() % 100000000L);
    }

    /** Lets the screen's click throttle (500 ms, wall clock) and the hand-down delay pass. */
    private static void later() throws InterruptedException {
        // The real sleep passes the wall-clock throttle; idleFor then advances the looper's clock
        // by 4 s so delayed tasks run.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The user list takes one click per 2 s (wall clock). */
    private static void listThrottle() throws InterruptedException {
        // 2.1 s is just over the 2 s list throttle.
        Thread.sleep(2100);
    }
}
