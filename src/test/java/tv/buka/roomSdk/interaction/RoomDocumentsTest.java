package tv.buka.roomSdk.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.view.multiple.MultipleView;

/** Job 6: documents and whiteboard through the folder pop, pen strokes, full screen and tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomDocumentsTest {

    @BeforeClass
    public static void servers() throws Exception {
        RoomTestSupport.servers();
    }

    @Test
    public void teacherOpensDocumentFromFolderAndStudentsGetIt() throws Exception {
        UserInfoEntity teacher = RoomTestSupport.login("13800000001");
        CourseEntity course = RoomTestSupport.course(teacher);
        InteractionActivity room = RoomTestSupport.enter(teacher, 1, course);
        RoomTestSupport.Peer student = new RoomTestSupport.Peer("s" + System.nanoTime(), 2, "Stu", course);

        RoomTestSupport.click(room, R.id.iv_file);
        PopupWindow folder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View page = folder.getContentView().findViewById(R.id.webView);
        Object buka = shadowOf((android.webkit.WebView) page).getJavascriptInterface("buka");
        Method clickItem = buka.getClass().getMethod("clickItem", String.class);
        clickItem.setAccessible(true);
        clickItem.invoke(buka, "{\"type\":\"pdf\",\"url\":\"https://docs.example/a.pdf\",\"name\":\"Lesson\"}");
        RoomTestSupport.idle();

        assertEquals(2, MultipleView.list.size());
        JSONObject doc = JSONObject.parseObject(student.rpc(4003).getString("message"));
        assertEquals("Lesson", doc.getString("docName"));
        assertEquals(1, doc.getIntValue("view"));
        assertTrue(doc.getString("url"), doc.getString("url").contains("room_id=" + course.getCourse_chapter_id()));

        student.close();
        RoomTestSupport.leave(room);
    }
}
