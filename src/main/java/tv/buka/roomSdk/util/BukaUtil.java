package tv.buka.roomSdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.CourseEntity;

public class BukaUtil {
    /** A room may be entered this many seconds before its start. */
    private static final long ENTER_BEFORE_START = 30 * 60;
    /** The key of a floating-whiteboard document RPC that shows or hides the board. */
    private static final String MOVE_WHITE_HIDE = "hide";

    /**
     * 0 not started, 1 before the start but already open to enter, 2 in class (start and end
     * second included; a room without end time stays in class), 3 ended.
     */
    public static int getRoomStatus(CourseEntity entity) {
        long now = System.currentTimeMillis() / 1000;
        long start = entity.getCourse_chapter_start_time();
        long end = entity.getCourse_chapter_end_time();
        if (now < start - ENTER_BEFORE_START) {
            return 0;
        } else if (now < start) {
            return 1;
        } else if (end == 0 || now <= end) {
            return 2;
        }
        return 3;
    }

    /** The course is the user's own: the user is its speaker. */
    public static boolean isMy(int role) {
        return role == 1;
    }

    public static String getRoleString(Context context, int role) {
        switch (role) {
            case 1:
                return context.getString(R.string.util_role_teacher);
            case 2:
                return context.getString(R.string.util_role_student);
            case 3:
                return context.getString(R.string.util_role_assistant);
            case 4:
                return context.getString(R.string.util_role_observer);
            default:
                return "";
        }
    }

    /** The items from index from (inclusive) to to (exclusive), clipped to the list. */
    public static <T> List<T> getSubListPage(List<T> list, int from, int to) {
        int end = Math.min(to, list.size());
        if (from >= end) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, end));
    }

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A numeric sort key for a user id that is not a number: its characters as digits of base 37. */
    public static long userIdToLong(String userId) {
        long value = 0;
        if (userId == null) {
            return value;
        }
        for (int i = 0; i < userId.length(); i++) {
            value = value * 37 + Character.getNumericValue(userId.charAt(i)) + 1;
        }
        return value;
    }

    public static boolean isHasMoveWhiteHide(String rpcMsg) {
        try {
            return new JSONObject(rpcMsg).has(MOVE_WHITE_HIDE);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isHideMoveWhite(String rpcMsg) {
        try {
            return new JSONObject(rpcMsg).optBoolean(MOVE_WHITE_HIDE);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
