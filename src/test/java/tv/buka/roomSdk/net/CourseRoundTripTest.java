/*
 * Walks a course through the REST API: a teacher logs in, creates an open, a password-protected
 * and a priced course, and finds the open one in the chapter list with role 1. A new student then
 * finds the open course by alias, and chapterValidate is called with right and wrong passwords.
 * The helpers block on each call, and validate reduces an answer to a single number, the error
 * code or the role, so that all the cases can be compared with one assertion each.
 */
package tv.buka.roomSdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import tv.buka.android.entity.SearchRoomAndHomeResp;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.KeJieYanZhengResp;
import tv.buka.roomSdk.entity.RoomListResp;
import tv.buka.roomSdk.entity.UserInfoEntity;

/** A course created through courseCreate is listed, found and validated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseRoundTripTest {
    /**
     * Every call sends this same device string.
     */
    private static final String DEVICE = "test-device";

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    /**
     * Logs in with password 123456 and keeps only the token, which every later call sends.
     */
    private static String login(String phone) {
        String body = ABukaApiClient.userLogin(phone, "", "123456", DEVICE).blockingFirst();
        return new Gson().fromJson(body, UserInfoEntity.class).getToken();
    }

    /**
     * Starts 600 seconds from now, in epoch seconds, and lasts 3600 seconds: at 1,000,000 s the
     * course runs from 1,000,600 to 1,004,200.
     */
    private static CourseEntity create(String token, String name, int encryption, String pwd, long price) {
        long start = System.currentTimeMillis() / 1000 + 600;
        String body = ABukaApiClient.courseCreate(1, name, "intro", 0, "", price, price, 0, "", 1, "13800000001", "", 0, 0,
                encryption, pwd, "", 0L, start, start + 3600, token, DEVICE).blockingFirst();
        // A creation error fails the test here with the body as the message, before the body is
        // parsed as a course.
        assertFalse(body, ResponseJudge.isIncludeErrcode(body));
        return JSON.parseObject(body, CourseEntity.class);
    }

    /**
     * Returns the error code for an error body, and the role from KeJieYanZhengResp otherwise, so
     * 2, 1005 and -100 can all be compared directly.
     */
    private static int validate(CourseEntity course, String pwd, String token) {
        String body = ABukaApiClient.chapterValidate(course.getCourse_chapter_encryption(), course.getCourse_chapter_id(), pwd,
                token, DEVICE).blockingFirst();
        return ResponseJudge.isIncludeErrcode(body) ? JSON.parseObject(body, BaseResult.class).getErrorcode()
                : JSON.parseObject(body, KeJieYanZhengResp.class).getRole();
    }

    @Test
    public void createdCourseIsListedFoundAndValidated() {
        String teacher = login("13800000001");
        String name = "Round trip " + System.nanoTime();
        // Encryption 0 needs nothing, 1 goes with password 4321, and 4 goes with price 1999.
        CourseEntity open = create(teacher, name, 0, null, 0);
        CourseEntity locked = create(teacher, name + " locked", 1, "4321", 0);
        CourseEntity paid = create(teacher, name + " paid", 4, null, 1999);

        // One page of 1000 must hold the whole list, because count is asserted to equal the number
        // of items returned.
        String page = ABukaApiClient.newchapterlist(teacher, DEVICE, 1, 1000).blockingFirst();
        RoomListResp list = JSON.parseObject(page, RoomListResp.class);
        assertEquals(list.getCount(), list.getData().size());
        boolean listed = false;
        for (CourseEntity e : list.getData()) {
            listed |= e.getCourse_id() == open.getCourse_id() && e.getRole() == 1;
        }
        assertTrue(page, listed);

        // A fresh phone number, so the student is a new user who has not ordered anything before
        // the search.
        String student = login("139" + (System.nanoTime() % 100000000L));
        String found = ABukaApiClient.searchRoomOrHome(open.getCourse_chapter_alias(), student, DEVICE).blockingFirst();
        CourseEntity joined = new Gson().fromJson(found, SearchRoomAndHomeResp.class).getCourse();
        assertEquals(name, joined.getCourse_title());
        // After the search the course reports ordered as 1.
        assertEquals(1, joined.getOrdered());
        // searchAlias with the locked course's alias must find that chapter's id.
        String byAlias = ABukaApiClient.searchAlias(2, locked.getCourse_chapter_alias(), "", "").blockingFirst();
        assertEquals(locked.getCourse_chapter_id(), JSON.parseObject(byAlias, CourseEntity.class).getCourse_chapter_id());

        // The open course and the right password give role 2, a wrong password gives error 1005,
        // the priced course gives -100 to the student and role 1 to its teacher.
        assertEquals(2, validate(open, "", student));
        assertEquals(2, validate(locked, "4321", student));
        assertEquals(1005, validate(locked, "1234", student));
        assertEquals(-100, validate(paid, "", student));
        assertEquals(1, validate(paid, "", teacher));
    }
}
