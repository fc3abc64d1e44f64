/*
 * Stand-in for the signalling server (not the real service): its HTTP calls and its TCP packet link.
 * TCP packets are [1 byte type][4 byte big-endian length][UTF-8 JSON]. On accept the server opens a
 * session and sends 96 (index anchor) then 'R' {session_id, session_token, server_ip, server_port};
 * it answers heartbeats 'H', turns 'U' (pkg broadcast), 'V' (pkg unicast) and 'W' (rpc broadcast)
 * into pushes, and treats a dropped socket as the member leaving ('g'). Pushes to a session carry
 * last_index/current_index in sequence. The HTTP side (under /signal/, JSON POSTs with
 * session_token, answers {"code":0,"data":...}) keeps rooms with their members, statuses and a
 * snapshot of the room's broadcast RPCs, and pushes the changes to the room's members.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SignalServer {
    private static final String HOST = "127.0.0.1";
    private static final int PAGE = 50;
    private static final Map<String, Member> sessions = new ConcurrentHashMap<String, Member>();
    private static final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private static final AtomicLong nextStatusId = new AtomicLong(1);
    private static int socketPort;
    private static int httpPort;

    private SignalServer() {
    }

    /** One socket session. */
    private static final class Member {
        final String id = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        final Socket socket;
        long index;
        String userId;
        String organization;
        Room room;
        String userExtend;

        Member(Socket socket) {
            this.socket = socket;
        }

        JSONObject user() {
            JSONObject u = new JSONObject();
            u.put("session_id", id);
            u.put("user_extend", userExtend);
            return u;
        }
    }

    private static final class Room {
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        final List<JSONObject> statuses = new ArrayList<JSONObject>();
        final JSONArray snapshot = new JSONArray();
    }

    static void register(HttpServer http) throws IOException {
        httpPort = http.getAddress().getPort();
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        socketPort = server.getLocalPort();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "signal-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "signal-accept");
        accept.setDaemon(true);
        accept.start();
        http.createContext("/signaling/server/select.do", exchange -> {
            JSONObject s = new JSONObject();
            s.put("ip", HOST);
            s.put("port", socketPort);
            JSONArray socketList = new JSONArray();
            socketList.add(s);
            JSONObject data = new JSONObject();
            data.put("socket", socketList);
            answer(exchange, ok(data));
        });
        http.createContext("/signal/", exchange -> {
            JSONObject req = JSON.parseObject(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath().substring("/signal".length());
            JSONObject res;
            synchronized (SignalServer.class) {
                res = handle(path, req == null ? new JSONObject() : req);
            }
            answer(exchange, res);
        });
    }

    /** Closes a session's socket from the server side, as a network drop would (for tests). */
    public static void dropSession(String sessionId) throws IOException {
        Member m = sessions.get(sessionId);
        if (m != null) {
            m.socket.close();
        }
    }

    /** Loses the next packet index of a session, as a lost packet would (for tests). */
    public static synchronized void skipIndex(String sessionId) {
        Member m = sessions.get(sessionId);
        if (m != null) {
            m.index++;
        }
    }

    private static void serve(Socket socket) {
        Member m = new Member(socket);
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (SignalServer.class) {
                sessions.put(m.id, m);
                send(m, '`', new JSONObject());
                JSONObject r = new JSONObject();
                r.put("session_id", m.id);
                r.put("session_token", m.token);
                r.put("server_ip", HOST);
                r.put("server_port", httpPort);
                send(m, 'R', r);
            }
            while (true) {
                char type = (char) in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                synchronized (SignalServer.class) {
                    onPacket(m, type, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            synchronized (SignalServer.class) {
                sessions.remove(m.id);
                leave(m, 'g');
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void onPacket(Member m, char type, JSONObject p) {
        switch (type) {
            case 'H':
                sendRaw(m, 'H', "");
                break;
            case 'U':
                pkgBroadcast(m, p);
                break;
            case 'V':
                pkgUnicast(m, p);
                break;
            case 'W':
                push(m.room, 'h', rpc(m, p));
                break;
            default:
                break;
        }
    }

    private static JSONObject handle(String path, JSONObject req) {
        if (path.equals("/session/subscribe")) {
            Member m = sessions.get(req.getString("session_id"));
            if (m == null) {
                return error("no such session");
            }
            m.userId = req.getString("use_id");
            m.organization = req.getString("organization_cipher");
            for (Member other : sessions.values()) {
                if (other != m && m.userId != null && m.userId.equals(other.userId)
                        && String.valueOf(m.organization).equals(String.valueOf(other.organization))) {
                    send(other, 'b', new JSONObject());
                }
            }
            return ok(null);
        }
        Member m = null;
        for (Member s : sessions.values()) {
            if (s.token.equals(req.getString("session_token"))) {
                m = s;
            }
        }
        if (m == null) {
            return error("invalid session_token");
        }
        if (path.equals("/room/login")) {
            return login(m, req);
        }
        if (m.room == null) {
            return path.equals("/session/pkg/unicast") && pkgUnicast(m, req) ? ok(null) : error("not in a room");
        }
        Room room = m.room;
        switch (path) {
            case "/room/logout":
                leave(m, 'e');
                return ok(null);
            case "/user/get": {
                Member u = room.members.get(req.getString("session_id"));
                return u == null ? error("no such user") : ok(u.user());
            }
            case "/user/list":
                return ok(page(room, req.getIntValue("offset")));
            case "/user/update": {
                Member u = room.members.get(req.getString("session_id"));
                if (u == null) {
                    return error("no such user");
                }
                u.userExtend = req.getString("user_extend");
                push(room, 'd', u.user());
                return ok(null);
            }
            case "/chat/broadcast": {
                JSONObject chat = new JSONObject();
                chat.put("send_session_id", m.id);
                chat.put("message", req.getString("message"));
                push(room, 'f', chat);
                return ok(null);
            }
            case "/rpc/broadcast": {
                JSONObject rpc = rpc(m, req);
                room.snapshot.add(rpc);
                push(room, 'h', rpc);
                return ok(null);
            }
            case "/rpc/unicast": {
                Member to = room.members.get(req.getString("to_session_id"));
                if (to == null) {
                    return error("no such user");
                }
                send(to, 'h', rpc(m, req));
                return ok(null);
            }
            case "/status/add": {
                JSONObject status = new JSONObject();
                status.put("status_id", String.valueOf(nextStatusId.getAndIncrement()));
                status.put("session_id", m.id);
                status.put("tag", req.getString("tag"));
                status.put("status_extend", req.getString("status_extend"));
                room.statuses.add(status);
                push(room, 'i', status);
                return ok(status);
            }
            case "/status/update": {
                JSONObject status = findStatus(room, req.getString("status_id"));
                if (status == null) {
                    return error("no such status");
                }
                status.put("status_extend", req.getString("status_extend"));
                push(room, 'q', status);
                return ok(status);
            }
            case "/status/delete": {
                JSONObject status = findStatus(room, req.getString("status_id"));
                if (status == null) {
                    return error("no such status");
                }
                room.statuses.remove(status);
                push(room, 'p', status);
                return ok(null);
            }
            case "/room/pkg/broadcast":
                pkgBroadcast(m, req);
                return ok(null);
            case "/room/pkg/unicast":
                return pkgUnicast(m, req) ? ok(null) : error("no such user");
            default:
                return error("unknown call " + path);
        }
    }

    private static JSONObject login(Member m, JSONObject req) {
        if (m.room != null) {
            leave(m, 'e');
        }
        String roomId = req.getString("room_id");
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        m.userExtend = req.getString("user_extend");
        m.room = room;
        room.members.put(m.id, m);
        for (Member other : room.members.values()) {
            if (other != m) {
                send(other, 'a', m.user());
            }
        }
        pushNum(room);
        JSONObject r = new JSONObject();
        r.put("snapshot_data", room.snapshot.toJSONString());
        JSONObject data = new JSONObject();
        data.put("room", r);
        data.put("users", page(room, 0));
        data.put("statuses", new JSONArray(new ArrayList<Object>(room.statuses)));
        return ok(data);
    }

    /** The member leaves its room: its statuses go ('p'), then 'e' (logout) or 'g' (dropped), then the count. */
    private static void leave(Member m, char how) {
        Room room = m.room;
        if (room == null) {
            return;
        }
        room.members.remove(m.id);
        m.room = null;
        for (JSONObject status : new ArrayList<JSONObject>(room.statuses)) {
            if (m.id.equals(status.getString("session_id"))) {
                room.statuses.remove(status);
                push(room, 'p', status);
            }
        }
        push(room, how, m.user());
        pushNum(room);
    }

    private static JSONArray page(Room room, int offset) {
        JSONArray users = new JSONArray();
        List<Member> members = new ArrayList<Member>(room.members.values());
        for (int i = offset; i < members.size() && i < offset + PAGE; i++) {
            users.add(members.get(i).user());
        }
        return users;
    }

    private static JSONObject rpc(Member from, JSONObject p) {
        JSONObject rpc = new JSONObject();
        rpc.put("send_session_id", from.id);
        rpc.put("type", p.getLongValue("type"));
        rpc.put("message", p.getString("message"));
        return rpc;
    }

    private static JSONObject findStatus(Room room, String statusId) {
        for (JSONObject status : room.statuses) {
            if (status.getString("status_id").equals(statusId)) {
                return status;
            }
        }
        return null;
    }

    private static void pkgBroadcast(Member from, JSONObject p) {
        if (from.room == null) {
            return;
        }
        JSONArray except = p.getJSONArray("other_than_session_ids");
        for (Member to : new ArrayList<Member>(from.room.members.values())) {
            if (except == null || !except.contains(to.id)) {
                send(to, 'r', pkg(from, p));
            }
        }
    }

    private static boolean pkgUnicast(Member from, JSONObject p) {
        Member to = sessions.get(String.valueOf(p.getString("to_session_id")));
        if (to == null) {
            return false;
        }
        send(to, 'r', pkg(from, p));
        return true;
    }

    private static JSONObject pkg(Member from, JSONObject p) {
        JSONObject pkg = new JSONObject();
        pkg.put("body", p.getString("body"));
        pkg.put("send_session_id", from.id);
        return pkg;
    }

    private static void pushNum(Room room) {
        JSONObject num = new JSONObject();
        num.put("value", room.members.size());
        push(room, 'c', num);
    }

    private static void push(Room room, char type, JSONObject content) {
        if (room != null) {
            for (Member to : new ArrayList<Member>(room.members.values())) {
                send(to, type, content);
            }
        }
    }

    /** Sends an indexed packet ('r' and 'b' carry no index). */
    private static void send(Member to, char type, JSONObject content) {
        JSONObject c = new JSONObject(new LinkedHashMap<String, Object>(content));
        if (type != 'r' && type != 'b') {
            c.put("last_index", String.valueOf(to.index));
            c.put("current_index", String.valueOf(++to.index));
        }
        sendRaw(to, type, c.toJSONString());
    }

    private static void sendRaw(Member to, char type, String content) {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        try {
            OutputStream out = to.socket.getOutputStream();
            out.write(ByteBuffer.allocate(5 + body.length).put((byte) type).putInt(body.length).put(body).array());
            out.flush();
        } catch (IOException e) {
            // the reader of that session sees the socket end and cleans up
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject res = new JSONObject();
        res.put("code", 0);
        res.put("data", data);
        return res;
    }

    private static JSONObject error(String msg) {
        JSONObject res = new JSONObject();
        res.put("code", 1);
        res.put("msg", msg);
        return res;
    }

    private static void answer(HttpExchange exchange, JSONObject res) throws IOException {
        byte[] body = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
