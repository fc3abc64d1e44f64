package tv.buka.roomSdk.interaction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandIns;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.PeerClient;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Opens the real room screen through BukaRoomSDK.loginRoom on a course made on the REST stand-in,
 * with the SDK connected to the signalling stand-in; the other member of the room is a Peer.
 */
public class RoomTestSupport {
    public static final String DEVICE = "room-test";
    private static ActivityController<InteractionActivity> controller;

    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    public static UserInfoEntity login(String phone) {
        String body = ABukaApiClient.userLogin(phone, "", "123456", DEVICE).blockingFirst();
        return new Gson().fromJson(body, UserInfoEntity.class);
    }

    /** A course of the seed teacher that started a minute ago. */
    public static CourseEntity course(UserInfoEntity teacher) {
        long start = System.currentTimeMillis() / 1000 - 60;
        String body = ABukaApiClient.courseCreate(0, "Room " + System.nanoTime(), "intro", 0, "", 0, 0, 0, "", 1,
                "13800000001", "", 0, 0, 0, null, "", 0L, start, start + 3600, teacher.getToken(), DEVICE).blockingFirst();
        return JSON.parseObject(body, CourseEntity.class);
    }

    /** Signs the user in as the app does, connects the SDK as this user and opens the room screen in this role, logged into the room. */
    public static InteractionActivity enter(UserInfoEntity user, int role, CourseEntity course) {
        Application app = RuntimeEnvironment.getApplication();
        BukaRoomSDK.initSDK("key", true, app);
        SPUtil.saveUserInfo(app, user);
        final Object[] connected = new Object[1];
        BukaRoomSDK.connect(app, user.getUser_id(), "Me " + role, new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                connected[0] = "ok";
            }

            @Override
            public void onError(Object o) {
                connected[0] = "error " + o;
            }
        });
        await(() -> connected[0] != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BukaRoomSDK.loginRoom(host, 0, role, (int) course.getCourse_chapter_id(), course.getCourse_chapter_alias(),
                user.getUser_id(), course);
        Intent intent = shadowOf(host).getNextStartedActivity();
        RoomUtils.mySessionId = null;
        controller = Robolectric.buildActivity(InteractionActivity.class, intent).setup();
        await(() -> RoomUtils.mySessionId != null);
        return controller.get();
    }

    /** Leaves the room (unless the screen already did) and ends the room screen and the connection. */
    public static void leave(InteractionActivity activity) {
        if (!activity.isFinishing()) {
            activity.roomBack(true);
        }
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        BukaSDKManager.getConnectManager().disconnect();
    }

    public static void click(InteractionActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls (running the main looper) until the condition holds, for up to 5 s. */
    public static void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The other member of the room, speaking the stand-in's TCP packets and HTTP calls. */
    public static class Peer extends PeerClient {
        public Peer(String userId, int role, String nickname, CourseEntity course) throws Exception {
            connect(userId);
            RoomUserExtendEntity extend = new RoomUserExtendEntity(userId, "", role, nickname, userId, new PrivilegeEntity(),
                    token, "1", "test", 3, "peer");
            call("/signal/room/login", "room_id", String.valueOf(course.getCourse_chapter_id()), "user_extend",
                    new Gson().toJson(extend));
        }

        /** The next RPC of this type the room sent this member (earlier packets stay queued). */
        public JSONObject rpc(int rpcType) throws InterruptedException {
            return await('h', rpcType);
        }

        public void broadcastRpc(int type, String message) throws Exception {
            call("/signal/rpc/broadcast", "message", message, "type", type, "flag", 0);
        }

        public void unicastRpc(int type, String message, String to) throws Exception {
            call("/signal/rpc/unicast", "message", message, "type", type, "flag", 0, "to_session_id", to);
        }
    }
}
