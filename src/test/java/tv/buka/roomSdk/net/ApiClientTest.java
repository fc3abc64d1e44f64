/*
 * Checks two things about ABukaApiClient responses and GetMessageInternationalUtils: an error body
 * delivered through observeOn(mainThread) arrives on the main looper's thread, and an error code
 * is turned into text in the language stored in SPUtil. A code with no entry in the error list
 * falls back to the server's own errormsg. The error list is loaded before each test, as the SDK's
 * start-up would load it.
 */
package tv.buka.roomSdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import standin.StandIns;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.SPUtil;

/** A body reaches its caller on the main thread; error codes get the text of the chosen language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
    /**
     * Makes sure the servers the client talks to are running once for the class.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Before
    public void errorList() throws Exception {
        // As BukaRoomSDK.initSDK does at start.
        BukaRoomSDK.errorList = GetMessageInternationalUtils.getErrorList(RuntimeEnvironment.getApplication());
    }

    @Test
    public void errorBodyReachesMainThreadAndGetsTheChosenLanguage() throws Exception {
        // One-element arrays hold the body and thread, because the anonymous Consumer can only
        // capture effectively final variables.
        final String[] body = new String[1];
        final Thread[] thread = new Thread[1];
        // Searching an alias that does not exist answers an error body, which is delivered through
        // the usual io and main-thread schedulers.
        ABukaApiClient.searchAlias(2, "no-such-room", "", "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        thread[0] = Thread.currentThread();
                        body[0] = s;
                    }
                });
        // Polls for up to 5 seconds, idling the main looper each time; otherwise the delivery
        // posted to the main thread would never run.
        for (long end = System.currentTimeMillis() + 5000; body[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the body never arrived, since thread[0] would then still be null.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertTrue(body[0], ResponseJudge.isIncludeErrcode(body[0]));

        Application app = RuntimeEnvironment.getApplication();
        BaseResult result = JSON.parseObject(body[0], BaseResult.class);
        // With no language_type set in this test, the code maps to the Chinese text.
        assertEquals("课堂不存在", GetMessageInternationalUtils.getMessage(app, result));
        // Storing language_english under language_type switches the same result to the English
        // message.
        SPUtil.put(app, "language_type", "language_english");
        assertEquals("The classroom does not exist.", GetMessageInternationalUtils.getMessage(app, result));
    }

    @Test
    public void unknownCodeFallsBackToTheServerMessage() {
        // Code 4242 is not in the error list, so getMessage returns the errormsg field as it
        // stands.
        BaseResult result = JSON.parseObject("{\"errorcode\":4242,\"errormsg\":\"server says no\"}", BaseResult.class);
        assertEquals("server says no", GetMessageInternationalUtils.getMessage(RuntimeEnvironment.getApplication(), result));
    }
}
