/*
 * Turns each REST call into a static method that returns a cold RxJava Observable of the raw
 * response text. Every public method passes its fields to form, which builds a URL-encoded body
 * and hands it to post. post sends nothing until subscription and then runs the call synchronously
 * on the subscribing thread. All calls share one OkHttpClient, whose SERVER_SETTING interceptor
 * can redirect them to another server. Nothing is parsed here, so a business error with a nonzero
 * errorcode reaches onNext just as a success does.
 */
package tv.buka.roomSdk.net;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The REST API. Every call posts a form and emits the response body as it is; a business error is
 * a body {"errorcode":n,"errormsg":"..."} (see ResponseJudge), a network failure or a non-2xx status
 * goes to onError. Parameters end with the user's token and device id where the API needs them.
 */
public class ABukaApiClient {
    /**
     * Paths are joined to this base by plain string concatenation, so they are written with no
     * leading slash; "user/login" lands directly after the base's trailing "api/".
     */
    static final String BASE_URL = "https://api.example/api/";

    /** When the setting buka.server is set, its scheme, host and port replace those of every URL called. */
    public static final Interceptor SERVER_SETTING = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The setting is read on every request, so a change takes effect on the next call
            // without rebuilding CLIENT. HttpUrl.parse returns null for any text that is not an
            // absolute http or https URL, and the request then goes out unchanged.
            HttpUrl server = HttpUrl.parse(System.getProperty("buka.server", ""));
            if (server != null) {
                // Only scheme, host and port are replaced; the path and query stay, so user/login
                // keeps its /api/user/login path even when the setting has a path of its own.
                // server.port() gives the scheme's default when the setting names no port, so an
                // https setting without one goes to 443.
                HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    };

    /**
     * Built once when the class loads and shared by every call, so its connection pool and its 15
     * s connect, 30 s read and 60 s write timeouts apply to all of them. A timeout comes out of
     * execute as an IOException and so reaches onError.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(SERVER_SETTING)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /** Posts body to BASE_URL + path when subscribed. */
    static Observable<String> post(final String path, final RequestBody body) {
        // fromCallable defers the request until subscription, and every new subscription sends it
        // again, so subscribing twice posts twice. call() blocks while the request runs, so the
        // Observable must be subscribed off the main thread; on Android a main-thread call fails
        // with NetworkOnMainThreadException.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder().url(BASE_URL + path).post(body).build();
                // try-with-resources closes the response on both the success path and the thrown
                // path, which frees the connection. The body is read into a string before that
                // close.
                try (Response response = CLIENT.newCall(request).execute()) {
                    // isSuccessful holds only for codes 200 to 299. Any other code becomes an
                    // IOException that fromCallable routes to onError, with a message such as
                    // "HTTP 404 " followed by the reason phrase, so that response body never
                    // reaches onNext.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // Reads the whole body into memory and decodes it with the charset named in
                    // Content-Type, or UTF-8 when none is named. This string is the only item
                    // emitted before completion.
                    return response.body().string();
                }
            }
        });
    }

    /** Posts a form of name/value pairs; a null value is left out. */
    private static Observable<String> form(String path, Object... namesAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments come in name/value pairs, with the name at even index i and its value at i +
        // 1. An odd count makes the last read run past the end and throw
        // ArrayIndexOutOfBoundsException before any request is built.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Only null values are dropped, so a null String leaves its field out of the form.
            // int, long and float arguments arrive boxed and are never null, so they are always
            // sent, 0 included.
            if (namesAndValues[i + 1] != null) {
                // Names are cast to String, so anything else in a name slot throws
                // ClassCastException. String.valueOf writes Java's decimal form: long 42 becomes
                // "42" and float 19.9f becomes "19.9". FormBody then percent-encodes both name and
                // value.
                form.add((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
            }
        }
        // The body is built now, but nothing is sent until the returned Observable is subscribed.
        return post(path, form.build());
    }

    /**
     * Whichever of captcha and user_password is null is dropped, so the form carries only the
     * credential that was supplied.
     */
    public static Observable<String> userLogin(String user_phone_num, String captcha, String user_password, String user_device) {
        return form("user/login", "user_phone_num", user_phone_num, "captcha", captcha, "user_password", user_password,
                "user_device", user_device);
    }

    public static Observable<String> weixinLogin(String wx_uid, String user_device) {
        // Only the WeChat id and device are sent, and no token.
        return form("user/weixin/login", "wx_uid", wx_uid, "user_device", user_device);
    }

    /** Binds a WeChat id to the account of phone and password; answers that user as userLogin does. */
    public static Observable<String> weixinBinding(String wx_uid, String wx_name, String user_phone_num, String user_password,
                                                   String user_device) {
        return form("user/weixin/bind", "wx_uid", wx_uid, "wx_name", wx_name, "user_phone_num", user_phone_num,
                "user_password", user_password, "user_device", user_device);
    }

    /** Answers {"errorcode":0} once registered. */
    public static Observable<String> userRegister(String user_phone_num, String user_password, String user_nickname, String user_device) {
        return form("user/register", "user_phone_num", user_phone_num, "user_password", user_password, "user_nickname", user_nickname,
                "user_device", user_device);
    }

    /** Sets a forgotten password anew; answers {"errorcode":0}. */
    public static Observable<String> userResetPassword(String user_phone_num, String user_password, String user_device) {
        return form("user/password/reset", "user_phone_num", user_phone_num, "user_password", user_password, "user_device", user_device);
    }

    /** type 1 looks the chapter up by its id, any other type by its alias. */
    public static Observable<String> searchAlias(int type, String id_or_alias, String user_token, String user_device) {
        // type is sent as its decimal text, so 1 becomes "1"; id_or_alias is sent as text in
        // either case.
        return form("chapter/search/alias", "type", type, "id_or_alias", id_or_alias, "user_token", user_token,
                "user_device", user_device);
    }

    public static Observable<String> chapterValidate(int course_chapter_encryption, long course_chapter_id, String course_chapter_pwd,
                                                     String user_token, String user_device) {
        // A null course_chapter_pwd drops that field, while course_chapter_encryption and
        // course_chapter_id are primitives and so are always sent.
        return form("chapter/validate", "course_chapter_encryption", course_chapter_encryption, "course_chapter_id", course_chapter_id,
                "course_chapter_pwd", course_chapter_pwd, "user_token", user_token, "user_device", user_device);
    }

    /** Validates a room entered from a link, for the link's login id and token. */
    public static Observable<String> chapterValidateUri(int course_chapter_encryption, long course_chapter_id, int role, String login_id,
                                                        String token, String room_id) {
        // Unlike chapterValidate, this sends no user_device, and it uses the fields login_id and
        // token instead of user_token, along with role and room_id.
        return form("chapter/validate/uri", "course_chapter_encryption", course_chapter_encryption, "course_chapter_id", course_chapter_id,
                "role", role, "login_id", login_id, "token", token, "room_id", room_id);
    }

    public static Observable<String> getVideoList(String user_id, long course_chapter_id, String type) {
        // Sends no token or device, only user_id, the chapter id and type; the answer lists
        // recordings in the shape RecordingEntity holds.
        return form("video/list", "user_id", user_id, "course_chapter_id", course_chapter_id, "type", type);
    }

    /** One page (from 1) of the user's rooms: {"count":total,"data":[...]}. */
    public static Observable<String> newchapterlist(String user_token, String user_device, int page, int page_size) {
        // With the answer's count as the total, the pages needed are count / page_size rounded up:
        // a count of 45 at page_size 20 gives pages 1 to 3, and the last holds 5 rooms.
        return form("chapter/newlist", "user_token", user_token, "user_device", user_device, "page", page, "page_size", page_size);
    }

    public static Observable<String> courseDelete(long course_id, String user_token, String user_device) {
        return form("course/delete", "course_id", course_id, "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> chapterDelete(long course_chapter_id, String user_token, String user_device) {
        return form("chapter/delete", "course_chapter_id", course_chapter_id, "user_token", user_token, "user_device", user_device);
    }

    /** Leaves a joined course. */
    public static Observable<String> deleteJoin(long course_id, String user_token, String user_device) {
        return form("join/delete", "course_id", course_id, "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> courseChapterlist(long course_id, String user_token, String user_device) {
        return form("course/chapterlist", "course_id", course_id, "user_token", user_token, "user_device", user_device);
    }

    /** A teacher's home page courses: {"pageCourse":[...],"recommendCourse":[...]}. */
    public static Observable<String> homeCourselist(String user_id, String user_token, String user_device) {
        return form("home/courselist", "user_id", user_id, "user_token", user_token, "user_device", user_device);
    }

    /** Creates an order of order_amount yuan; the answer holds its order_no. */
    public static Observable<String> orderCreate(String course_code, int order_type, float order_amount, long course_id,
                                                 String course_title, String order_remark, String user_token, String user_device) {
        // order_amount is a float passed through String.valueOf, which writes the shortest decimal
        // that reads back as the same float, so 19.9f goes out as "19.9". A null order_remark is
        // left out.
        return form("order/create", "course_code", course_code, "order_type", order_type, "order_amount", order_amount,
                "course_id", course_id, "course_title", course_title, "order_remark", order_remark, "user_token", user_token,
                "user_device", user_device);
    }

    /** An order by its number: order_no, order_amount (yuan), order_state ("unpaid" or "paid"). */
    public static Observable<String> orderDetails(String order_no, String user_token, String user_device) {
        return form("order/details", "order_no", order_no, "user_token", user_token, "user_device", user_device);
    }

    /** Free sign-up; answers {"errorcode":0,...} on success. */
    public static Observable<String> homeStudySignUp(long course_id, String course_code, String user_token, String user_device) {
        return form("home/study/signup", "course_id", course_id, "course_code", course_code, "user_token", user_token,
                "user_device", user_device);
    }

    /** Makes a share poster; the answer's "Android" is the image URL. */
    public static Observable<String> sharePoster(int photo_id, String course_chapter_alias, String course_thumb_url, String speaker_user_name,
                                                 String course_title, int course_chapter_num, long course_chapter_start_time,
                                                 long course_chapter_end_time, String course_content, String user_token, String user_device) {
        // Every int and long is sent, 0 included; any String that is null is left out, so a poster
        // with no course_content simply lacks that field.
        return form("share/poster", "photo_id", photo_id, "course_chapter_alias", course_chapter_alias, "course_thumb_url", course_thumb_url,
                "speaker_user_name", speaker_user_name, "course_title", course_title, "course_chapter_num", course_chapter_num,
                "course_chapter_start_time", course_chapter_start_time, "course_chapter_end_time", course_chapter_end_time,
                "course_content", course_content, "user_token", user_token, "user_device", user_device);
    }

    /** Finds a room by its alias (and joins the user to it) and teachers' home pages by name (and follows them). */
    public static Observable<String> searchRoomOrHome(String keyword, String user_token, String user_device) {
        return form("search/room-or-home", "keyword", keyword, "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> courseCreate(int auto_upstage, String course_title, String course_content, int category_id,
                                                  String course_thumb_url, long course_now_price, long course_prime_price,
                                                  int course_share_prime_price, String course_extend, int course_type_id,
                                                  String speaker_user_num, String assistant_user_num, int course_is_shared,
                                                  int course_is_series, int course_chapter_encryption, String course_chapter_pwd,
                                                  String course_chapter_callback_url, long course_join_end_time,
                                                  long course_chapter_start_time, long course_chapter_end_time,
                                                  String user_token, String user_device) {
        // Every numeric setting is sent even when it is 0. String fields such as
        // course_chapter_pwd, assistant_user_num or course_chapter_callback_url are dropped when
        // null. Values go out as given, with no range checks here.
        return form("course/create", "auto_upstage", auto_upstage, "course_title", course_title, "course_content", course_content,
                "category_id", category_id, "course_thumb_url", course_thumb_url, "course_now_price", course_now_price,
                "course_prime_price", course_prime_price, "course_share_prime_price", course_share_prime_price,
                "course_extend", course_extend, "course_type_id", course_type_id, "speaker_user_num", speaker_user_num,
                "assistant_user_num", assistant_user_num, "course_is_shared", course_is_shared, "course_is_series", course_is_series,
                "course_chapter_encryption", course_chapter_encryption, "course_chapter_pwd", course_chapter_pwd,
                "course_chapter_callback_url", course_chapter_callback_url, "course_join_end_time", course_join_end_time,
                "course_chapter_start_time", course_chapter_start_time, "course_chapter_end_time", course_chapter_end_time,
                "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> courseUpdate(long course_id, long course_chapter_id, String course_title, String course_content,
                                                  String course_chapter_alias, int category_id, String course_thumb_url,
                                                  long course_now_price, long course_prime_price, int course_share_prime_price,
                                                  String course_extend, int course_type_id, String speaker_user_num,
                                                  String assistant_user_num, int course_is_shared, int course_is_series,
                                                  int course_chapter_encryption, String course_chapter_pwd,
                                                  String course_chapter_callback_url, long course_join_end_time,
                                                  long course_chapter_start_time, long course_chapter_end_time,
                                                  String user_token, String user_device) {
        // Sends the same fields as courseCreate except auto_upstage, and adds course_id,
        // course_chapter_id and course_chapter_alias; every number is always sent here as well.
        return form("course/update", "course_id", course_id, "course_chapter_id", course_chapter_id, "course_title", course_title,
                "course_content", course_content, "course_chapter_alias", course_chapter_alias, "category_id", category_id,
                "course_thumb_url", course_thumb_url, "course_now_price", course_now_price, "course_prime_price", course_prime_price,
                "course_share_prime_price", course_share_prime_price, "course_extend", course_extend, "course_type_id", course_type_id,
                "speaker_user_num", speaker_user_num, "assistant_user_num", assistant_user_num, "course_is_shared", course_is_shared,
                "course_is_series", course_is_series, "course_chapter_encryption", course_chapter_encryption,
                "course_chapter_pwd", course_chapter_pwd, "course_chapter_callback_url", course_chapter_callback_url,
                "course_join_end_time", course_join_end_time, "course_chapter_start_time", course_chapter_start_time,
                "course_chapter_end_time", course_chapter_end_time, "user_token", user_token, "user_device", user_device);
    }

    /** The functions the user may use, as an array of ints (1 = create paid rooms). */
    public static Observable<String> userfunction(String user_token, String user_device) {
        return form("user/function", "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> allCategory(String user_token, String user_device) {
        return form("category/all", "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> userSelectMoney(String user_token, String user_device) {
        return form("user/money", "user_token", user_token, "user_device", user_device);
    }

    /** The identity verification state: {"data":0 none|1 in review|2 verified|3 failed,"info":...}. */
    public static Observable<String> usercenterauthUserstate(String user_token, String user_device) {
        return form("usercenter/auth/userstate", "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> queryMemberInfo(String user_id) {
        // Sends only user_id, with no token or device.
        return form("member/info", "user_id", user_id);
    }

    public static Observable<String> usercenterauthAuthInfo(String user_token, String user_device) {
        return form("usercenter/auth/authinfo", "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> alterOpenwindow(int open_window, String user_token, String user_device) {
        return form("user/openwindow", "open_window", open_window, "user_token", user_token, "user_device", user_device);
    }

    /** The home pages the user follows. */
    public static Observable<String> pagesearch(String user_token, String user_device) {
        return form("page/search", "user_token", user_token, "user_device", user_device);
    }

    /** Unfollows a home page; answers {"errorcode":0,...} on success. */
    public static Observable<String> deletePagesearch(String user_id, String user_token, String user_device) {
        return form("page/search/delete", "user_id", user_id, "user_token", user_token, "user_device", user_device);
    }

    /** The courses the user has joined. */
    public static Observable<String> homeStudyCenter(int page, String user_token, String user_device) {
        return form("home/studycenter", "page", page, "user_token", user_token, "user_device", user_device);
    }

    /** The joined courses whose chapters have all ended. */
    public static Observable<String> homeStudyCenterDone(int page, String user_token, String user_device) {
        return form("home/studycenter/done", "page", page, "user_token", user_token, "user_device", user_device);
    }

    /** Changes one profile field: key user_nickname, user_avatar or user_intro. */
    public static Observable<String> userUpdate(String key, String value, String user_token, String user_device) {
        // Changes one field per call, so updating both nickname and avatar takes two calls and
        // gives two answers. A null value is dropped from the form, leaving only key.
        return form("user/update", "key", key, "value", value, "user_token", user_token, "user_device", user_device);
    }

    /** Changes the password; an account without one (flag_password 0) sets it without the old one. */
    public static Observable<String> userPassword(String old_password, String new_password, String user_token, String user_device) {
        // A null old_password is dropped from the form, so an account with flag_password 0 can
        // send new_password on its own.
        return form("user/password", "old_password", old_password, "new_password", new_password, "user_token", user_token,
                "user_device", user_device);
    }

    /** Sends identity verification details (auth_type 1 personal, 2 organisation) for review. */
    public static Observable<String> usercenterauthSubmit(int auth_type, String name, String number, String city, String category,
                                                          String user_token, String user_device) {
        // These details match the fields GetAuthInfoResp reads back (auth_type, name, number, city
        // and category); any null one is left out.
        return form("usercenter/auth/submit", "auth_type", auth_type, "name", name, "number", number, "city", city,
                "category", category, "user_token", user_token, "user_device", user_device);
    }

    public static Observable<String> courseComment(String user_token, String user_device, long room_id, String content, int score) {
        // room_id is a long and score an int, so both are always sent; the range of score is not
        // checked here.
        return form("course/comment", "user_token", user_token, "user_device", user_device, "room_id", room_id, "content", content,
                "score", score);
    }

    /** Sets a room property (key room_mute or room_speak) to value. */
    public static Observable<String> roomAuthorityManage(long room_id, int type, String user_id, String key, int value, String operator_id) {
        // Sends no user token or device, only the ids given. value is an int, so 1 goes out as
        // "1".
        return form("room/authority/manage", "room_id", room_id, "type", type, "user_id", user_id, "key", key, "value", value,
                "operator_id", operator_id);
    }

    /** The room properties: {"courseproperty":["{\"room_speak\":...}", ...]}. */
    public static Observable<String> roomAuthorityQuery(long room_id, String user_id) {
        // The answer fits RoomStatusResp. Each courseproperty entry is JSON text in its own right,
        // so reading one property takes a second parse of the matching entry.
        return form("room/authority/query", "room_id", room_id, "user_id", user_id);
    }
}
