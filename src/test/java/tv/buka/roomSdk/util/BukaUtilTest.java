package tv.buka.roomSdk.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import tv.buka.roomSdk.entity.CourseEntity;

public class BukaUtilTest {

    private static int status(long startFromNow, long endFromNow, boolean noEnd) {
        long now = System.currentTimeMillis() / 1000;
        return BukaUtil.getRoomStatus(JSON.parseObject("{\"course_chapter_start_time\":" + (now + startFromNow)
                + ",\"course_chapter_end_time\":" + (noEnd ? 0 : now + endFromNow) + "}", CourseEntity.class));
    }

    /** The list, edit and entry screens branch on these: not open, open before start, in class, ended. */
    @Test
    public void roomStatus() {
        assertEquals(0, status(3 * 3600, 4 * 3600, false));
        assertEquals(1, status(10 * 60, 70 * 60, false));
        assertEquals(2, status(-60, 3600, false));
        assertEquals(3, status(-7200, -3600, false));
        // A room without end time never ends.
        assertEquals(2, status(-7200, 0, true));
    }
}
