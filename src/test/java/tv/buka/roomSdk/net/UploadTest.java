/*
 * Uploads data through two paths and fetches the answered URL back to compare bytes:
 * UploadApiClient.uploadImage answers a URL directly, while UplodNet.upload reports through a
 * Handler message on the main looper. The upload helper waits for that message while idling the
 * looper. The second test also covers a non-200 answer and a non-ASCII form value, using a local
 * echo server that answers the body it received.
 */
package tv.buka.roomSdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandIns;

/** An image (UploadApiClient) and a file (UplodNet) are uploaded and served back at the URL answered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadTest {
    /**
     * Starts the upload and file servers once for the class.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /**
     * A blocking GET that reads the whole body as bytes.
     */
    private static byte[] fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void uploadImageAnswersItsUrl() throws Exception {
        // A few arbitrary bytes; they must come back from the URL unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "board.png", RequestBody.create(MediaType.parse("image/*"), image)).build();
        String url = UploadApiClient.uploadImage(body).blockingFirst();
        assertFalse(url, ResponseJudge.isIncludeErrcode(url));
        assertArrayEquals(image, fetch(url));
    }

    @Test
    public void uplodNetPostsTheFileAndReportsItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written to the app cache directory, whose path UplodNet is given.
        File file = new File(app.getCacheDir(), "notes.txt");
        byte[] content = "class notes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("user_id", "1001");
        // The server base comes from the buka.server system property, so the test follows whatever
        // address is set there.
        String url = upload(app, form, file, System.getProperty("buka.server") + "/api/upload/file");
        assertTrue(url, url.contains("/files/"));
        assertArrayEquals(content, fetch(url));
        // A status other than 200 is reported after its text, with the space between.
        assertEquals("Server answered with status 404", upload(app, form, file, System.getProperty("buka.server") + "/api/none"));
        // A form value that is not ASCII is sent as UTF-8 (this server answers the body it got).
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the exact request bytes with status 200, so the reply shows how UplodNet encoded
        // the form.
        echo.createContext("/", exchange -> {
            byte[] got = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, got.length);
            exchange.getResponseBody().write(got);
            exchange.close();
        });
        echo.start();
        form.put("name", "张老师");
        // If the value were not sent as UTF-8, the echoed text would not contain it.
        assertTrue(upload(app, form, file, "http://127.0.0.1:" + echo.getAddress().getPort() + "/").contains("张老师"));
        // Stops at once, with no wait for open exchanges.
        echo.stop(0);
    }

    /** What UplodNet reports to its handler for this upload. */
    private static String upload(Application app, LinkedHashMap<String, String> form, File file, String url) throws Exception {
        // Holds the message text set on the main looper, since the anonymous handler can only
        // capture effectively final variables.
        final String[] reply = new String[1];
        // The handler runs on the main looper, so its message is only handled when that looper is
        // idled below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (String) msg.obj;
            }
        };
        UplodNet.upload(app, form, file.getPath(), url, handler, 7);
        // Polls for up to 5 seconds, idling the main looper so the posted message is delivered.
        for (long end = System.currentTimeMillis() + 5000; reply[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if nothing was reported in time, so callers always get a non-null text.
        assertNotNull(reply[0]);
        return reply[0];
    }
}
