/*
 * Checks login over REST with ABukaApiClient.userLogin: the first login for a new phone number
 * answers a user, a repeat login with the same password answers the same user with a token, and a
 * different password answers error 1002.
 */
package tv.buka.roomSdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.UserInfoEntity;

/** The REST part of the login: userLogin with the right and with a wrong password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserLoginTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Test
    public void rightPasswordGivesTheUserWrongOneAnError() {
        Gson gson = new Gson();
        // A new number per run, so the first call below meets an unknown phone.
        String phone = "137" + (System.nanoTime() % 100000000L);
        // This first login for the number answers a user with num_type 1, and its user_id is kept
        // to compare with the second login.
        UserInfoEntity registered = gson.fromJson(ABukaApiClient.userLogin(phone, "", "secret1", "d").blockingFirst(), UserInfoEntity.class);
        assertEquals(1, registered.getNum_type());

        // The same password again must give the same user_id, the same phone number and a
        // non-empty token.
        String body = ABukaApiClient.userLogin(phone, "", "secret1", "d").blockingFirst();
        assertFalse(body, ResponseJudge.isIncludeErrcode(body));
        UserInfoEntity user = gson.fromJson(body, UserInfoEntity.class);
        assertEquals(1, user.getNum_type());
        assertEquals(registered.getUser_id(), user.getUser_id());
        assertEquals(phone, user.getUser_phone_num());
        assertFalse(user.getToken().isEmpty());

        // A different password for the same number answers an error body with code 1002.
        String wrong = ABukaApiClient.userLogin(phone, "", "secret2", "d").blockingFirst();
        assertTrue(wrong, ResponseJudge.isIncludeErrcode(wrong));
        assertEquals(1002, gson.fromJson(wrong, BaseResult.class).getErrorcode());
    }
}
