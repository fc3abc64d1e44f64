/*
 * A second signalling client for the tests. It picks a socket server over HTTP and opens a TCP
 * link, whose packets a daemon thread reads into a shared list. The test can then wait for packets
 * by type, send framed packets and make HTTP calls that carry the token. connect must come first,
 * because it sets the socket, session id and token that call, send and close use. The packets list
 * is shared by the reader thread and the waiting test thread, and both sides synchronize on it.
 */
package tv.buka.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A second signalling client for tests, speaking the stand-in's TCP packets and HTTP calls directly. */
public class PeerClient {
    /**
     * Base URL from the buka.server system property; post puts it in front of every path.
     */
    final String server = System.getProperty("buka.server");
    final List<JSONObject> packets = new ArrayList<JSONObject>();
    Socket socket;
    public String sessionId;
    public String token;

    public PeerClient connect(String userId) throws Exception {
        // The select reply's data.socket array lists servers, and only the first entry's ip and
        // port are used.
        JSONObject s = post("/signaling/server/select.do", new JSONObject()).getJSONObject("data").getJSONArray("socket").getJSONObject(0);
        socket = new Socket(s.getString("ip"), s.getIntValue("port"));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Each packet is a type byte, a four-byte big-endian length, then that many
                    // UTF-8 JSON bytes; the type is stored under the extra key type_. The loop
                    // ends silently when the socket closes or a body fails to parse.
                    while (true) {
                        char type = (char) in.readUnsignedByte();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        JSONObject p = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                        p.put("type_", String.valueOf(type));
                        synchronized (packets) {
                            packets.add(p);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread, so a reader still blocked on a socket that no test closed does not keep
        // the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The server's first R packet carries the session id and token. Subscribe then binds this
        // session to userId, with the same key the SDK is initialised with.
        JSONObject r = await('R');
        sessionId = r.getString("session_id");
        token = r.getString("session_token");
        call("/signal/session/subscribe", "session_id", sessionId, "use_id", userId, "organization_cipher", "key");
        return this;
    }

    /** The next packet of this type (earlier ones of other types stay queued). */
    JSONObject await(char type) throws InterruptedException {
        return await(type, null);
    }

    /** The next packet of this type, and of this RPC type unless null, running the main looper while it waits. */
    public JSONObject await(char type, Integer rpcType) throws InterruptedException {
        // Gives up after 5 s with an AssertionError that names the awaited type.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (packets) {
                for (JSONObject p : packets) {
                    // Packets are scanned in arrival order. The first match is removed and
                    // returned at once, so removing it inside the loop ends the iteration, and
                    // non-matching packets stay queued.
                    if (p.getString("type_").equals(String.valueOf(type))
                            && (rpcType == null || rpcType == p.getIntValue("type"))) {
                        packets.remove(p);
                        return p;
                    }
                }
            }
            Thread.sleep(10);
            // Idling the main looper between polls lets main-thread work of the SDK running in the
            // same test go on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no packet " + type + " " + rpcType);
    }

    /** An HTTP call with this session's token; fails unless the server accepts it. */
    public JSONObject call(String path, Object... kv) throws Exception {
        JSONObject req = new JSONObject();
        // kv alternates keys and values: call(p, "room_id", r) sends {room_id: r}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            req.put((String) kv[i], kv[i + 1]);
        }
        // Put last, so a session_token passed in kv is overwritten.
        req.put("session_token", token);
        JSONObject res = post(path, req);
        // getIntValue reads a missing code as 0, so such a reply passes.
        if (res.getIntValue("code") != 0) {
            throw new AssertionError(path + " " + res);
        }
        return res;
    }

    void send(char type, JSONObject content) throws Exception {
        byte[] body = content.toJSONString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // The same framing the reader parses: write(int) sends only the low byte of the char, and
        // then comes the big-endian length.
        out.write(type);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(body);
        out.flush();
    }

    public void close() throws Exception {
        socket.close();
    }

    private JSONObject post(String path, JSONObject req) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(req.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
