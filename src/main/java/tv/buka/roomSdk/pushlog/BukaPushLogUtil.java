/*
 * Builds diagnostic log records from device data, room and media events, failed signalling calls
 * and failed REST API calls, and stores each in the local log database. Every public method passes
 * through normal or error, which take the room fields and role from the course, then through
 * pushdataNormal or pushdataError into save. Save adds the user and app fields from preferences
 * and picks the table by level. Message payloads are JSON texts built by json and apiError. No
 * state is kept between calls, and preferences are read again for every record.
 */
package tv.buka.roomSdk.pushlog;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

import tv.buka.roomSdk.db.LogErrorDao;
import tv.buka.roomSdk.db.LogNormalDao;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.util.SPUtil;

/**
 * Writes diagnostic log records (see BukaPushLogBaseUtil.getJsonObject) into the log database;
 * BukaPushLogBaseUtil uploads them at the next start. Called from any thread; never throws.
 * A null course leaves the room fields out of the record.
 */
public class BukaPushLogUtil {
    /** The sdk field: this Android client. */
    private static final String SDK_ANDROID = "3";

    /**
     * Public entry points for callers that already have a room id, name and role; the level alone
     * decides which table receives the record.
     */
    public static void pushdataNormal(Context context, int type, String room_id, String room_name, String msg, int role) {
        save(context, type, BukaLogType.LOG_LEVEL_NORMAL, room_id, room_name, msg, role);
    }

    public static void pushdataError(Context context, int type, String room_id, String room_name, String msg, int role) {
        save(context, type, BukaLogType.LOG_LEVEL_ERROR, room_id, room_name, msg, role);
    }

    /**
     * The whole build-and-insert runs inside one try, so an error from the preferences, the record
     * builder or a DAO only produces a logcat line, and the caller carries on.
     */
    private static void save(Context context, int type, int level, String room_id, String room_name, String msg, int role) {
        try {
            // The time is the current epoch milliseconds as a decimal string, and each record gets
            // a fresh random UUID. User id, nickname, version code and os come from preferences
            // and default to empty strings when they are not set.
            JSONObject record = BukaPushLogBaseUtil.getJsonObject(type, level, String.valueOf(System.currentTimeMillis()),
                    SDK_ANDROID, (String) SPUtil.get(context, "userId", ""), (String) SPUtil.get(context, "nickname", ""),
                    room_id, room_name, msg, UUID.randomUUID().toString(), role, context.getPackageName(),
                    (String) SPUtil.get(context, "version_code", ""), (String) SPUtil.get(context, "os", ""));
            // Error-level records go to LogErrorDao and all other levels go to LogNormalDao, so a
            // new level constant would be stored as normal.
            if (level == BukaLogType.LOG_LEVEL_ERROR) {
                new LogErrorDao(context).insertLog(record);
            } else {
                new LogNormalDao(context).insertLog(record);
            }
        } catch (Exception e) {
            Log.e("BukaPushLogUtil", "log not stored", e);
        }
    }

    private static void normal(Context context, int type, CourseEntity course, String msg) {
        if (course == null) {
            pushdataNormal(context, type, null, null, msg, 0);
        } else {
            // The course's chapter id is used as the room id and its chapter alias as the room
            // name. A null course gives null room fields and role 0 instead.
            pushdataNormal(context, type, String.valueOf(course.getCourse_chapter_id()), course.getCourse_chapter_alias(), msg, course.getRole());
        }
    }

    private static void error(Context context, int type, CourseEntity course, String msg) {
        if (course == null) {
            pushdataError(context, type, null, null, msg, 0);
        } else {
            pushdataError(context, type, String.valueOf(course.getCourse_chapter_id()), course.getCourse_chapter_alias(), msg, course.getRole());
        }
    }

    /** A JSON object text of the given key, value pairs. */
    private static String json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            // Keys sit at even indexes and values at the following odd ones. With an odd count the
            // last key has no value and is dropped: with five items, the pairs start at 0 and 2,
            // and item 4 is skipped.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A key that is not a String throws ClassCastException here. The catch ends the
                // loop, so the pairs added before it are still returned.
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            Log.e("BukaPushLogUtil", "log message", e);
        }
        return object.toString();
    }

    /** An API call that failed: its name, its parameters and the error. */
    private static String apiError(String api, Throwable t, Object... params) {
        // The array is four slots longer than params so that the api and error pairs come first.
        // Two parameter pairs (four items) give eight slots, with params copied to indexes 4 to 7.
        Object[] keyValues = new Object[params.length + 4];
        keyValues[0] = "api";
        keyValues[1] = api;
        keyValues[2] = "error";
        // A null Throwable gives a null value, and org.json's put removes the key for null, so
        // "error" is absent. A Throwable with no message gives the text "null".
        keyValues[3] = t == null ? null : String.valueOf(t.getMessage());
        System.arraycopy(params, 0, keyValues, 4, params.length);
        return json(keyValues);
    }

    // ---- device and network

    public static void Hardware_Info(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // No course is passed, so the record has no room fields. The abi is the first supported
        // ABI or empty when there is none, and the screen is width by height in pixels, such as
        // "1080x1920".
        normal(context, BukaLogType.Hardware_Info, null, json("brand", Build.BRAND, "model", Build.MODEL,
                "os", "Android " + Build.VERSION.RELEASE, "api", Build.VERSION.SDK_INT,
                "abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "",
                "screen", dm.widthPixels + "x" + dm.heightPixels, "cores", Runtime.getRuntime().availableProcessors()));
    }

    public static void Cpu_Occupy(Context context, List<Integer> cpu, List<Integer> ram) {
        // Both samples become JSON arrays, e.g. {"cpu":[12,30],"ram":[40,41]}.
        normal(context, BukaLogType.Cpu_Occupy, null, json("cpu", new JSONArray(cpu), "ram", new JSONArray(ram)));
    }

    /** Delays in ms, -1 for a failed ping. */
    public static void Ping_Baidu(Context context, List<Long> delays) {
        // The message is a bare JSON array rather than an object, e.g. [35,-1,42] when the second
        // ping failed.
        normal(context, BukaLogType.Ping_Baidu, null, new JSONArray(delays).toString());
    }

    public static void Network_Listener(Context context, CourseEntity course, int netType) {
        normal(context, BukaLogType.Network_Listener, course, json("netType", netType));
    }

    // ---- room and media

    public static void User_Join(Context context, CourseEntity course) {
        normal(context, BukaLogType.User_Join, course, "User_Join");
    }

    public static void User_Out(Context context, CourseEntity course) {
        normal(context, BukaLogType.User_Out, course, "User_Out");
    }

    public static void Push_Success(Context context, CourseEntity course, String streamInfo) {
        normal(context, BukaLogType.Push_Success, course, streamInfo);
    }

    public static void Media_Status(Context context, CourseEntity course, String status) {
        normal(context, BukaLogType.Media_Status, course, status);
    }

    public static void Add_DOC(Context context, CourseEntity course, String url, String name) {
        normal(context, BukaLogType.Add_DOC, course, json("url", url, "name", name));
    }

    public static void Add_Image(Context context, CourseEntity course, String url, String name) {
        normal(context, BukaLogType.Add_Image, course, json("url", url, "name", name));
    }

    public static void Add_Video(Context context, CourseEntity course, String url, String name) {
        normal(context, BukaLogType.Add_Video, course, json("url", url, "name", name));
    }

    // ---- signalling calls that failed

    public static void RPC_LOGIN(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_LOGIN, course, err);
    }

    public static void RPC_Seclect_User(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Seclect_User, course, err);
    }

    public static void RPC_Update_User(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Update_User, course, err);
    }

    public static void RPC_Logout(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Logout, course, err);
    }

    public static void RPC_Chat_Broadcast(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Chat_Broadcast, course, err);
    }

    public static void RPC_Dianbo(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Dianbo, course, err);
    }

    public static void RPC_Broadcast(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Broadcast, course, err);
    }

    public static void RPC_Send_Media_Status(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Send_Media_Status, course, err);
    }

    public static void RPC_Delete_Media_Status(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Delete_Media_Status, course, err);
    }

    public static void RPC_Media_Id(Context context, CourseEntity course, String err) {
        error(context, BukaLogType.RPC_Media_Id, course, err);
    }

    /**
     * This signalling failure never has room fields because no course is passed.
     */
    public static void RPC_Pkg_Broadcast(Context context, String err) {
        error(context, BukaLogType.RPC_Pkg_Broadcast, null, err);
    }

    /** A document RPC received by a student. */
    public static void RPC_DOC_Student(Context context, CourseEntity course, String rpcMessage) {
        normal(context, BukaLogType.RPC_DOC_Student, course, rpcMessage);
    }

    /** A document RPC arrived out of sequence. */
    public static void RPC_DOC_Compaer(Context context, CourseEntity course, long localRpcNums, long receivedRpcNums) {
        // Logged at error level with both counters, e.g. {"local":5,"received":7} when the local
        // count is 5 and the received count is 7.
        error(context, BukaLogType.RPC_DOC_Compaer, course, json("local", localRpcNums, "received", receivedRpcNums));
    }

    // ---- API calls that failed, with their parameters

    public static void userLogin(Context context, Throwable t, String phone, String captcha, String pwd, String device) {
        // Logged with no course, so the record has no room fields. The message holds the api name,
        // the error text and every argument as a key, value pair.
        error(context, BukaLogType.USERLOGIN, null, apiError("userLogin", t, "phone", phone, "captcha", captcha, "pwd", pwd, "device", device));
    }

    public static void chapterValidate(Context context, Throwable t, int encryption, long chapterId, String pwd, String token, String device) {
        error(context, BukaLogType.CHAPTERVALIDATE, null, apiError("chapterValidate", t, "course_chapter_encryption", encryption,
                "course_chapter_id", chapterId, "pwd", pwd, "token", token, "device", device));
    }

    public static void searchRoomOrHome(Context context, Throwable t, String keyword, String token, String device) {
        error(context, BukaLogType.SEARCHROOMORHOME, null, apiError("searchRoomOrHome", t, "keyword", keyword, "token", token, "device", device));
    }

    public static void roomAuthorityManage(Context context, Throwable t, long roomId, int type, String userId, String key, int value,
                                           String operatorId, CourseEntity course) {
        // Unlike the other API failures, this one and roomAuthorityQuery pass the course, so their
        // records also carry the room fields and role.
        error(context, BukaLogType.ROOMAUTHORITYMANAGE, course, apiError("roomAuthorityManage", t, "room_id", roomId, "type", type,
                "user_id", userId, "key", key, "value", value, "operator_id", operatorId));
    }

    public static void roomAuthorityQuery(Context context, Throwable t, long roomId, String userId, CourseEntity course) {
        error(context, BukaLogType.ROOMAUTHORITYQUERY, course, apiError("roomAuthorityQuery", t, "room_id", roomId, "user_id", userId));
    }
}
