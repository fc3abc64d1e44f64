/*
 * startPostAsyncRequest puts the request on the worker thread. There post points the URL at the
 * override server if one is set, writes the body, and reads the whole reply as UTF-8. Any
 * exception or non-200 status leaves the result null, and the main-thread runnable turns null into
 * requestDidFailed and any text into requestDidSuccess, passing the caller's tag back unchanged.
 */
package tv.buka.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.listener.NetWorkListener;

/**
 * JSON POSTs on one background thread (so requests keep their order); answers come back on the main
 * thread. When the setting buka.server is set, it replaces the scheme, host and port of each URL.
 */
public class HttpUtils {
    /**
     * Single thread, so a request that waits for its timeouts delays every request queued behind
     * it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper, so listener callbacks may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startPostAsyncRequest(final String url, final String body, final int tag, final NetWorkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure. An empty 200 reply gives "" rather than null, so it
                // still counts as success.
                String res = null;
                try {
                    res = post(url, body);
                } catch (Exception e) {
                    BukaSDK.errorLog("HttpUtils:" + url + " " + e);
                }
                // Copied into a final local so the anonymous runnable can capture it.
                final String result = res;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.requestDidSuccess(result, tag);
                        } else {
                            listener.requestDidFailed(tag);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(pointed(url)).openConnection();
        // Up to 5 s to connect and 10 s per read, so one unreachable server can block the worker
        // for about that long.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Only 200 counts as success; any other status, 204 included, throws and reaches the
        // caller as requestDidFailed.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                bytes.write(b, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static String pointed(String url) {
        // The property is read on every request, so setting or clearing it at runtime affects the
        // next call.
        String server = System.getProperty("buka.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // With no path after the host, the override is used alone; an override ending in '/'
        // yields a double slash.
        return server + (path < 0 ? "" : url.substring(path));
    }
}
