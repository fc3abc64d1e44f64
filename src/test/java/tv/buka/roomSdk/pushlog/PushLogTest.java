/*
 * Checks that BukaPushLogUtil stores normal and error logs in the local LogNormalDao and
 * LogErrorDao tables as JSON, that an upload to an unreachable address keeps the error log, and
 * that uploads through BukaPushLogBaseUtil to the server named by buka.server empty both tables.
 * The upload steps run asynchronously, so the test sleeps or polls while idling the main looper.
 * The order matters: logs are written first, the failing upload comes next with the property
 * restored afterwards, and the successful uploads come last.
 */
package tv.buka.roomSdk.pushlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import standin.StandIns;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.db.LogErrorDao;
import tv.buka.roomSdk.db.LogNormalDao;
import tv.buka.roomSdk.entity.CourseEntity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushLogTest {

    /**
     * Starts the log server once for the class.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /** Logs are stored, kept when the upload fails, and removed once the stand-in has taken them. */
    @Test
    public void storedUploadedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A debug build keeps normal logs; this is a release one.
        BukaRoomSDK.IS_DEBUG = false;
        // Chapter id 77 and role 2 are what the join log must record as room_id "77" and role 2.
        CourseEntity course = JSON.parseObject("{\"course_chapter_id\":77,\"course_chapter_alias\":\"room77\",\"role\":2}", CourseEntity.class);
        BukaPushLogUtil.User_Join(context, course);
        // A broadcast with a null second argument and the text timeout is stored as an error log.
        BukaPushLogUtil.RPC_Broadcast(context, null, "timeout");

        assertEquals(1, new LogNormalDao(context).queryAllNoUpload().size());
        // The error log is JSON with type RPC_Broadcast, level LOG_LEVEL_ERROR and msg timeout.
        JSONObject error = new JSONObject(new LogErrorDao(context).queryAllNoUpload().get(0).getLog());
        assertEquals(BukaLogType.RPC_Broadcast, error.getInt("type"));
        assertEquals(BukaLogType.LOG_LEVEL_ERROR, error.getInt("level"));
        assertEquals("timeout", error.getString("msg"));
        JSONObject normal = new JSONObject(new LogNormalDao(context).queryAllNoUpload().get(0).getLog());
        assertEquals("77", normal.getString("room_id"));
        assertEquals(2, normal.getInt("role"));

        String server = System.getProperty("buka.server");
        // Binding port 0 and closing it again gives a port on which nothing listens, so the upload
        // attempt fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("buka.server", "http://127.0.0.1:" + closed.getLocalPort());
        // The property is restored in finally, so the later uploads, and other tests, reach the
        // real server even if this step throws.
        try {
            BukaPushLogBaseUtil.checkUploadLogError(context);
            // One second with a looper idle lets the failed attempt finish before the count is
            // checked.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("buka.server", server);
        }
        // After the failed attempt the error log is still in the table.
        assertEquals(1, new LogErrorDao(context).queryAllNoUpload().size());

        // Both uploads now go to the real server; the loop polls for up to 5 seconds until both
        // tables are empty.
        BukaPushLogBaseUtil.checkUploadLogNormal(context);
        BukaPushLogBaseUtil.checkUploadLogError(context);
        long deadline = System.currentTimeMillis() + 5000;
        while ((new LogNormalDao(context).queryAllNoUpload().size() > 0 || new LogErrorDao(context).queryAllNoUpload().size() > 0)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new LogNormalDao(context).queryAllNoUpload().isEmpty());
        assertTrue(new LogErrorDao(context).queryAllNoUpload().isEmpty());
    }
}
