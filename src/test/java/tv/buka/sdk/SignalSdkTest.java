/*
 * Drives the SDK's managers through BukaSDKManager against the signalling servers that StandIns
 * starts, with PeerClient objects as other room members. Each peer checks what the SDK sends and
 * sends to it in turn. Each test inits and starts the SDK and registers one Recorder for all
 * listener kinds; afterwards it disconnects and unregisters it. The Recorder keeps every callback
 * as a short string, so a test can wait for it with await, which polls while advancing the main
 * looper. Receipt captures each asynchronous reply, and SignalServer lets a test break a link or
 * skip a packet index from the server side.
 */
package tv.buka.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.SurfaceViewRenderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.SignalServer;
import standin.StandIns;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.UserListener;

/** The SDK against the stand-in signalling server; the second room member is a PeerClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignalSdkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh recorder and no events
     * from an earlier test.
     */
    private final Recorder events = new Recorder();
    /**
     * A random user id for each test, so no two tests share a user; a second session of the same
     * user is what triggers sessionOff below.
     */
    private final String userId = "u" + UUID.randomUUID();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Before
    public void start() {
        // The key is the same one PeerClient sends as organization_cipher.
        BukaSDK.init("key", RuntimeEnvironment.getApplication(), BukaSDKVersion.BukaSDKVersion3);
        BukaSDK.start();
        BukaSDKManager.getConnectManager().addListener(events);
        BukaSDKManager.getUserManager().addListener(events);
        BukaSDKManager.getChatManager().addListener(events);
        BukaSDKManager.getRpcManager().addListener(events);
        BukaSDKManager.getStatusManager().addListener(events);
        BukaSDKManager.getPkgManager().addListener(events);
    }

    @After
    public void stop() {
        // Disconnects first, then unregisters the recorder from each manager it was added to in
        // start.
        BukaSDKManager.getConnectManager().disconnect();
        BukaSDKManager.getConnectManager().removeListener(events);
        BukaSDKManager.getUserManager().removeListener(events);
        BukaSDKManager.getChatManager().removeListener(events);
        BukaSDKManager.getRpcManager().removeListener(events);
        BukaSDKManager.getStatusManager().removeListener(events);
        BukaSDKManager.getPkgManager().removeListener(events);
    }

    @Test
    public void connectGetsSessionFromStandIn() {
        // connect() waits until the receipt holds a result or an error; "ok" means a success with
        // a null payload, as Receipt.onSuccess shows.
        Receipt<Object> receipt = connect();
        assertEquals("ok", receipt.result);
        assertTrue(events.has("connected"));
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
        assertNotNull(BukaSDKManager.getConnectManager().getSession().getSession_token());
    }

    @Test
    public void droppedLinkGivesDisconnectedThenReconnectsIntoTheRoom() throws Exception {
        connect();
        login("room-" + UUID.randomUUID());
        String first = sessionId();
        // The server cuts this session's link. The SDK must report both the link loss and its own
        // leaving, then reconnect with a new session and log back into the room, all without
        // reporting packet loss.
        SignalServer.dropSession(first);
        await(() -> events.has("disconnected") && events.has("selfDisconnect"));
        // The count is 2 because the first connected event came from connect() above and the
        // second from the reconnect.
        await(() -> events.count("connected") == 2 && events.has("selfConnect"));
        assertTrue(BukaSDKManager.getUserManager().isLogin());
        // A different session id shows a fresh session rather than a resumed one.
        assertFalse(first.equals(sessionId()));
        assertFalse(events.has("packageLost"));
    }

    @Test
    public void secondLoginOfTheUserElsewhereGivesSessionOff() throws Exception {
        connect();
        // A peer that subscribes with the same userId makes the server push the SDK's session off,
        // after which the SDK ends its connection.
        PeerClient other = new PeerClient().connect(userId);
        await(() -> events.has("sessionOff"));
        await(() -> !BukaSDKManager.getConnectManager().isConnect());
        other.close();
    }

    @Test
    public void indexGapGivesPackageLost() throws Exception {
        connect();
        String room = "room-" + UUID.randomUUID();
        login(room);
        // The server skips one index in this session's packet numbering. The packet the peer's
        // room login triggers therefore arrives after a gap.
        SignalServer.skipIndex(sessionId());
        PeerClient peer = new PeerClient().connect("p" + UUID.randomUUID());
        peer.call("/signal/room/login", "room_id", room, "user_extend", "{}");
        await(() -> events.has("packageLost"));
        peer.close();
    }

    @Test
    public void membersSeeEachOtherComeAndGo() throws Exception {
        connect();
        String room = "room-" + UUID.randomUUID();
        PeerClient peer = new PeerClient().connect("p" + UUID.randomUUID());
        // The peer joins first, so the SDK's login finds it already there: the user list holds
        // both members and the snapshot data is an empty JSON array.
        peer.call("/signal/room/login", "room_id", room, "user_extend", "{\"name\":\"peer\"}");
        Room joined = login(room);
        assertEquals("[]", joined.getSnapshot_data());
        assertEquals(2, BukaSDKManager.getUserManager().getUserArr().size());
        // When the SDK joins, the peer first gets an 'a' packet with the SDK's session id, then
        // two 'c' packets; the first is skipped and the second carries the count 2.
        assertEquals(sessionId(), peer.await('a').getString("session_id"));
        peer.await('c');
        assertEquals(2, peer.await('c').getIntValue("value"));

        PeerClient third = new PeerClient().connect("t" + UUID.randomUUID());
        third.call("/signal/room/login", "room_id", room, "user_extend", "{\"name\":\"third\"}");
        // userIn is keyed by the new member's session id, and num carries the new room count.
        await(() -> events.has("userIn:" + third.sessionId) && events.has("num:3"));
        Receipt<User> user = new Receipt<>();
        // The result is read as soon as getUser returns, so the test expects getUser to answer
        // synchronously from the SDK's user list.
        BukaSDKManager.getUserManager().getUser(third.sessionId, user);
        assertEquals("{\"name\":\"third\"}", user.result.getUser_extend());
        third.call("/signal/room/logout");
        await(() -> events.has("userOut:" + third.sessionId) && events.has("num:2"));

        Receipt<Object> out = new Receipt<>();
        // The SDK's logout leads the peer to see two 'e' packets in order. The first was still
        // queued from the third member's logout, and the second is the SDK's.
        BukaSDKManager.getUserManager().logout(out);
        await(() -> out.result != null);
        assertEquals(third.sessionId, peer.await('e').getString("session_id"));
        assertEquals(sessionId(), peer.await('e').getString("session_id"));
        peer.close();
        third.close();
    }

    @Test
    public void chatRpcStatusAndPkgReachTheOtherMember() throws Exception {
        connect();
        String room = "room-" + UUID.randomUUID();
        PeerClient peer = new PeerClient().connect("p" + UUID.randomUUID());
        peer.call("/signal/room/login", "room_id", room, "user_extend", "{}");
        login(room);

        // Each SDK send is checked at the peer by packet type: f for chat, h for both RPC send
        // calls, and r for packages.
        BukaSDKManager.getChatManager().sendBroadcastChat("hello", new Receipt<>());
        assertEquals("hello", peer.await('f').getString("message"));
        // The SDK's own broadcast chat also reaches its own chat listener.
        await(() -> events.has("chat:" + sessionId() + ":hello"));
        BukaSDKManager.getRpcManager().sendBroadcastRpc("{\"room_speak\":1}", 1016L, 0, new Receipt<>());
        assertEquals(1016, peer.await('h').getIntValue("type"));
        BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket("stroke", 4010L, 0, new Receipt<>());
        assertEquals("stroke", peer.await('h').getString("message"));
        List<String> self = Collections.singletonList(sessionId());
        // The peer still gets this package, and the last checks show the SDK does not receive it
        // itself.
        BukaSDKManager.getPkgManager().sendBroadcastPkgWithSocket("{\"type\":4010}", self, new Receipt<>());
        assertEquals("{\"type\":4010}", peer.await('r').getString("body"));
        BukaSDKManager.getPkgManager().sendUnicastPkgWithSocket("{\"type\":4011}", peer.sessionId, new Receipt<>());
        assertEquals("{\"type\":4011}", peer.await('r').getString("body"));

        // The peer now sends each kind back. One await checks them all together, because their
        // order is not asserted.
        peer.call("/signal/chat/broadcast", "message", "hi");
        peer.call("/signal/rpc/unicast", "message", "", "type", 1015, "flag", 0, "to_session_id", sessionId());
        // The status_id in the add reply's data names the status for the update and the delete.
        String statusId = peer.call("/signal/status/add", "tag", "hand", "status_extend", "{}").getJSONObject("data").getString("status_id");
        peer.call("/signal/status/update", "status_id", statusId, "status_extend", "{\"up\":1}");
        peer.call("/signal/status/delete", "status_id", statusId);
        JSONArray notSelf = new JSONArray();
        notSelf.add(peer.sessionId);
        // A raw 'U' socket packet that excludes only the peer itself, so the SDK receives its body
        // "page".
        peer.send('U', new JSONObject().fluentPut("body", "page").fluentPut("other_than_session_ids", notSelf));
        // statusChanged records the old extend, then '>', then the new one, so {}>{"up":1} shows
        // the callback got both values.
        await(() -> events.has("chat:" + peer.sessionId + ":hi") && events.has("rpc:1015") && events.has("statusAdd:hand")
                && events.has("statusChanged:{}>{\"up\":1}") && events.has("statusDelete:hand") && events.has("pkg:page"));
        // After the delete, no status with the tag hand is left.
        assertTrue(BukaSDKManager.getStatusManager().getStatusArr("hand").isEmpty());
        assertFalse(events.has("pkg:{\"type\":4010}"));
        peer.close();
    }

    @Test
    public void publishedStreamReachesTheOtherMemberAndPlays() throws Exception {
        connect();
        String room = "room-" + UUID.randomUUID();
        PeerClient peer = new PeerClient().connect("p" + UUID.randomUUID());
        peer.call("/signal/room/login", "room_id", room, "user_extend", "{}");
        login(room);

        Receipt<Stream> published = new Receipt<>();
        // Publishing gives a Stream with its server and ids, and makes the SDK add a 'stream'
        // status that the peer gets as an 'i' packet. Its status_extend holds stream_info as a
        // JSON string inside JSON, hence the two parses.
        BukaSDKManager.getMediaManager().startPulish(0, true, true, "{\"user_extend\":\"{}\"}", published);
        await(() -> published.result != null);
        assertNotNull(published.result.getSvr());
        JSONObject status = peer.await('i');
        assertEquals("stream", status.getString("tag"));
        JSONObject info = JSON.parseObject(JSON.parseObject(status.getString("status_extend")).getString("stream_info"));
        assertEquals(published.result.getAid(), info.getLongValue("aid"));
        assertTrue(BukaSDKManager.getMediaManager().isPublish());

        // Nested the same way: stream_info is a string holding JSON with aid 7, vid 8, audio and
        // no video.
        String extend = "{\"stream_info\":\"{\\\"aid\\\":7,\\\"vid\\\":8,\\\"content_type\\\":1,\\\"has_audio\\\":true,\\\"has_video\\\":false}\"}";
        peer.call("/signal/status/add", "tag", "stream", "status_extend", extend);
        // Two stream statuses exist, the SDK's own and the peer's, and the loop picks the peer's
        // by session id.
        await(() -> BukaSDKManager.getStatusManager().getStatusArr("stream").size() == 2);
        Status remote = null;
        for (Status s : BukaSDKManager.getStatusManager().getStatusArr("stream")) {
            if (s.getSession_id().equals(peer.sessionId)) {
                remote = s;
            }
        }
        // getStreamByStatus reads the nested stream_info, so the stream has aid 7 and no video.
        Stream stream = BukaSDKManager.getMediaManager().getStreamByStatus(remote);
        assertEquals(7, stream.getAid());
        assertFalse(stream.isHasVideo());
        Receipt<SurfaceViewRenderer> played = new Receipt<>();
        // The play receipt is checked as soon as startPlay returns, so it must arrive
        // synchronously with a renderer. Aid 7 with vid 8 then counts as playing until stopPlay,
        // which is given no receipt.
        BukaSDKManager.getMediaManager().startPlay(stream.getAid(), stream.getVid(), played);
        assertNotNull(played.result);
        assertTrue(BukaSDKManager.getMediaManager().isPlay(7, 8));
        BukaSDKManager.getMediaManager().stopPlay(7, 8, null);
        assertFalse(BukaSDKManager.getMediaManager().isPlay(7, 8));

        BukaSDKManager.getMediaManager().stopPulish(published.result.getAid(), published.result.getVid(), new Receipt<>());
        // Stopping the publish removes the same status: the peer's 'p' packet names the status_id
        // from its earlier 'i' packet.
        assertEquals(status.getString("status_id"), peer.await('p').getString("status_id"));
        assertFalse(BukaSDKManager.getMediaManager().isPublish());
        peer.close();
    }

    @Test
    public void disconnectClearsTheSession() throws Exception {
        connect();
        String room = "room-" + UUID.randomUUID();
        login(room);
        PeerClient peer = new PeerClient().connect("p" + UUID.randomUUID());
        peer.call("/signal/room/login", "room_id", room, "user_extend", "{}");
        String id = sessionId();
        // The state is checked with no looper run in between, so disconnect clears the connection,
        // session and room login at once. The peer then gets a 'g' packet with the old session id,
        // and a new connect still succeeds.
        BukaSDKManager.getConnectManager().disconnect();
        assertFalse(BukaSDKManager.getConnectManager().isConnect());
        assertNull(BukaSDKManager.getConnectManager().getSession());
        assertFalse(BukaSDKManager.getUserManager().isLogin());
        assertEquals(id, peer.await('g').getString("session_id"));
        assertEquals("ok", connect().result);
        peer.close();
    }

    private Receipt<Object> connect() {
        Receipt<Object> receipt = new Receipt<>();
        BukaSDKManager.getConnectManager().connect(userId, "", receipt);
        // Also stops on an error, so a failed connect returns at once instead of timing out;
        // callers check the result.
        await(() -> receipt.result != null || receipt.error != null);
        return receipt;
    }

    private Room login(String room) {
        Receipt<Room> receipt = new Receipt<>();
        // The user_extend JSON uses the user id as name.
        BukaSDKManager.getUserManager().login(room, "{\"name\":\"" + userId + "\"}", receipt);
        await(() -> receipt.result != null);
        return receipt.result;
    }

    private static String sessionId() {
        return BukaSDKManager.getConnectManager().getSession().getSession_id();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 5 s. */
    private static void await(Callable<Boolean> condition) {
        // The deadline uses wall time. Each pass sleeps 10 ms of real time and moves the looper
        // clock forward 50 ms, so tasks the SDK posted with a delay come due.
        long deadline = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the last success payload or error the SDK reported.
     */
    private static class Receipt<T> implements ReceiptListener<T> {
        T result;
        Object error;

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T t) {
            // A null payload is stored as the string "ok" through an unchecked cast, so waiting on
            // result != null also works for calls that succeed with nothing.
            result = t == null ? (T) "ok" : t;
        }

        @Override
        public void onError(Object error) {
            this.error = error;
        }
    }

    /**
     * One object for six listener interfaces. Each callback appends a string such as
     * "userIn:<session id>" or "num:3", which tests check with has or count.
     */
    private static class Recorder implements ConnectListener, UserListener, ChatListener, RpcListener, StatusListener, PkgListener {
        final List<String> list = new ArrayList<>();

        boolean has(String event) {
            return list.contains(event);
        }

        int count(String event) {
            return Collections.frequency(list, event);
        }

        public void onSessionConnected() {
            list.add("connected");
        }

        public void onSessionDisconnected() {
            list.add("disconnected");
        }

        public void onSessionOff() {
            list.add("sessionOff");
        }

        public void onSessionPackageLost() {
            list.add("packageLost");
        }

        /**
         * Server list changes are not recorded.
         */
        public void onServerArrChanged() {
        }

        public void onUserIn(User user) {
            list.add("userIn:" + user.getSession_id());
        }

        public void onUserOut(User user) {
            list.add("userOut:" + user.getSession_id());
        }

        public void onUserDisconnect(User user) {
            list.add("userDisconnect:" + user.getSession_id());
        }

        /**
         * Only the new user's extend is recorded.
         */
        public void onUserChanged(User oldest, User newest) {
            list.add("userChanged:" + newest.getUser_extend());
        }

        public void onUserNumChanged(Num num) {
            list.add("num:" + num.getValue());
        }

        public void onSelfDisconnect() {
            list.add("selfDisconnect");
        }

        public void onSelfConnect(Room room) {
            list.add("selfConnect");
        }

        public void onChatReceive(Chat chat) {
            list.add("chat:" + chat.getSend_session_id() + ":" + chat.getMessage());
        }

        public void onRpcReceive(Rpc rpc) {
            list.add("rpc:" + rpc.getType());
        }

        public void onStatusAdd(Status status) {
            list.add("statusAdd:" + status.getTag());
        }

        public void onStatusChanged(Status oldest, Status newest) {
            list.add("statusChanged:" + oldest.getStatus_extend() + ">" + newest.getStatus_extend());
        }

        public void onStatusDelete(Status status) {
            list.add("statusDelete:" + status.getTag());
        }

        public void onPkgReceive(Pkg pkg) {
            list.add("pkg:" + pkg.getBody());
        }
    }
}
