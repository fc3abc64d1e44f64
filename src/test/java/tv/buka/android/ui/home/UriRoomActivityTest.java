package tv.buka.android.ui.home;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.Screen;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.interaction.InteractionActivity;
import tv.buka.roomSdk.util.RoomUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriRoomActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Test
    public void roomLinkWithNobodyLoggedInEntersTheRoom() throws Exception {
        String teacher = AppUsers.register(AppUsers.newPhone()).getString("token");
        String alias = AppUsers.createCourse(teacher, "Linked room", 0, "", 0).getString("course_chapter_alias");
        JSONObject student = AppUsers.register(AppUsers.newPhone());
        Uri link = Uri.parse("bukaroom://room?request_type=2&role=2&login_id=" + student.getString("user_id")
                + "&token=" + student.getString("token") + "&room_id=" + alias + "&nickname=Linked");
        UriRoomActivity entry = Robolectric.buildActivity(UriRoomActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The classroom is started asynchronously, so the test polls; peek leaves the intent
        // queued for getNextStartedActivity on the next line to take.
        Screen.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent room = shadowOf(entry).getNextStartedActivity();
        assertEquals(InteractionActivity.class.getName(), room.getComponent().getClassName());
        // The link's role=2 and nickname=Linked must arrive unchanged in the bean passed under
        // room_login_info.
        LoginRoomBean bean = (LoginRoomBean) room.getSerializableExtra("room_login_info");
        assertEquals(2, bean.getRole());
        assertEquals("Linked", bean.getName());
        assertTrue(entry.isFinishing());
        InteractionActivity classroom = Robolectric.buildActivity(InteractionActivity.class, room).setup().get();
        // A non-null mySessionId is taken as the sign that the classroom has joined; only after
        // that is it checked not to be finishing.
        Screen.waitFor(() -> RoomUtils.mySessionId != null);
        assertFalse(classroom.isFinishing());
        classroom.roomBack(true);
    }
}
