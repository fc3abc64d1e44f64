/*
 * Checks SPUtil's stored login against the servers StandIns starts. A real login reply from
 * ABukaApiClient is parsed into a UserInfoEntity, saved with saveUserInfo and read back key by
 * key. Then logout is checked to clear the user keys while keeping the device and the last login
 * account.
 */
package tv.buka.roomSdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.net.ABukaApiClient;

/** The stored part of the login: the logged-in user's keys are kept, and logout clears them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class, so the userLogin call below has a server to
        // answer it.
        StandIns.ensureStarted();
    }

    @Test
    public void saveUserInfoThenLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // A number built from the low digits of nanoTime, so each run most likely logs in an
        // account that earlier runs did not use.
        String phone = "139" + (System.nanoTime() % 100000000L);
        SPUtil.put(context, "device", "dev-1");
        SPUtil.put(context, "login_account_number", phone);
        // connect stores the phone number as nickname for a user without one.
        SPUtil.put(context, "nickname", phone);
        // blockingFirst waits for the first reply string of the login call, and Gson parses that
        // reply into the user.
        UserInfoEntity user = new Gson().fromJson(ABukaApiClient.userLogin(phone, "", "secret1", "dev-1").blockingFirst(), UserInfoEntity.class);

        SPUtil.saveUserInfo(context, user);

        assertFalse(((String) SPUtil.get(context, "token", "")).isEmpty());
        assertEquals(user.getToken(), SPUtil.get(context, "token", ""));
        assertEquals(user.getUser_id(), SPUtil.get(context, "userId", ""));
        assertEquals(phone, SPUtil.get(context, "nickname", ""));
        assertEquals(phone, SPUtil.get(context, "phone_num", ""));
        // The default is -1, so a missing num_type fails this check unless the server's own value
        // is -1.
        assertEquals(user.getNum_type(), (int) SPUtil.get(context, "num_type", -1));

        SPUtil.logout(context);

        // After logout the user keys read back as their defaults, but device and
        // login_account_number survive it.
        assertEquals("", SPUtil.get(context, "token", ""));
        assertEquals("", SPUtil.get(context, "userId", ""));
        assertEquals("", SPUtil.get(context, "nickname", ""));
        assertEquals(-1, (int) SPUtil.get(context, "num_type", -1));
        assertEquals("dev-1", SPUtil.get(context, "device", ""));
        assertEquals(phone, SPUtil.get(context, "login_account_number", ""));
    }
}
