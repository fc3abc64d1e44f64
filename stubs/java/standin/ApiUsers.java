/* Stand-in for the REST API server (not the real service): its users, log-in, profile and followed home pages. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.ApiServer.ApiError;
import standin.ApiServer.Endpoint;
import standin.ApiServer.Req;

final class ApiUsers {
    static final class User {
        final String id;
        final String phone;
        String password;
        String nickname;
        String avatar = "";
        String intro = "";
        String wxUid;
        /** Identity verification: 0 none, 1 in review, 2 verified, 3 failed (info says why); authType 1 personal, 2 organisation. */
        int authStatus;
        String authInfo = "";
        int authType;
        String authName = "", authNumber = "", authCity = "", authCategory = "";
        int memberId;
        long memberExpire;
        int money;
        /** 1 once the app has shown the audit result (alterOpenwindow), and how often it said so. */
        int openWindow;
        int openWindowCalls;
        /** num_type, answered on every login: 1 may create rooms and see VIP and verification (app-registered accounts), 0 not. */
        int numType = 1;
        /** The functions the user may use: 1 = create paid rooms. */
        List<Integer> functions = new ArrayList<>();
        /** Home page card: shown when homePageName is set. */
        String homePageName;
        String authLabel = "";
        final Set<String> follows = new LinkedHashSet<>();

        User(String id, String phone, String password, String nickname) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private static final Map<String, User> BY_PHONE = new LinkedHashMap<>();
    private static final Map<String, User> BY_TOKEN = new LinkedHashMap<>();
    private static int nextId = 1001;

    private ApiUsers() {
    }

    static User byToken(String token) {
        return BY_TOKEN.get(token);
    }

    static User byPhone(String phone) {
        return BY_PHONE.get(phone);
    }

    static User byId(String id) {
        for (User u : BY_PHONE.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    static User add(String phone, String password, String nickname) {
        User u = new User(String.valueOf(nextId++), phone, password, nickname);
        BY_PHONE.put(phone, u);
        return u;
    }

    /** The home page card of a teacher, as StudyCenterListItem reads it. */
    static JSONObject card(User u) {
        JSONObject o = new JSONObject();
        o.put("user_id", u.id);
        o.put("home_page_name", u.homePageName);
        o.put("user_avatar_url", u.avatar);
        o.put("user_info", u.intro);
        o.put("auth_type", u.authLabel);
        o.put("count_course", ApiCourses.coursesOf(u).size());
        o.put("count_user", ApiCourses.studentsOf(u));
        return o;
    }

    /** Logs the user in: a new token and the user as UserInfoEntity. */
    static JSONObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, u);
        JSONObject o = new JSONObject();
        o.put("user_id", u.id);
        o.put("user_nickname", u.nickname);
        o.put("user_phone_num", u.phone);
        o.put("user_avatar", u.avatar);
        o.put("user_intro", u.intro);
        o.put("token", token);
        o.put("num_type", u.numType);
        o.put("flag_password", u.password.isEmpty() ? 0 : 1);
        return o;
    }

    static void register() {
        seed();
        // An unknown phone number is registered with the password given.
        ApiServer.endpoint("user/login", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                String phone = req.str("user_phone_num");
                String password = req.str("user_password");
                if (phone.isEmpty() || password.isEmpty()) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "phone and password needed");
                }
                User u = BY_PHONE.get(phone);
                if (u == null) {
                    return login(add(phone, password, ""));
                }
                if (!u.password.equals(password)) {
                    throw new ApiError(ApiServer.WRONG_LOGIN, "wrong phone number or password");
                }
                return login(u);
            }
        });
        ApiServer.endpoint("user/weixin/login", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                for (User u : BY_PHONE.values()) {
                    if (req.str("wx_uid").equals(u.wxUid)) {
                        return login(u);
                    }
                }
                throw new ApiError(ApiServer.WX_UNBOUND, "WeChat id not bound");
            }
        });
        ApiServer.endpoint("user/function", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                return new JSONArray(new ArrayList<Object>(req.user().functions));
            }
        });
        ApiServer.endpoint("user/money", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONObject o = new JSONObject();
                o.put("user_money", req.user().money);
                return o;
            }
        });
        ApiServer.endpoint("user/openwindow", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                req.user().openWindow = req.integer("open_window");
                req.user().openWindowCalls++;
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("usercenter/auth/userstate", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                JSONObject o = new JSONObject();
                o.put("data", u.authStatus);
                o.put("info", u.authInfo);
                o.put("openwindow", u.openWindow);
                return o;
            }
        });
        ApiServer.endpoint("usercenter/auth/authinfo", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONObject o = new JSONObject();
                User u = req.user();
                o.put("authType", u.authType);
                o.put("name", u.authName);
                o.put("number", u.authNumber);
                o.put("city", u.authCity);
                o.put("category", u.authCategory);
                return o;
            }
        });
        ApiServer.endpoint("member/info", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = byId(req.str("user_id"));
                if (u == null) {
                    throw new ApiError(ApiServer.NO_USER, "no such user");
                }
                JSONObject o = new JSONObject();
                o.put("member_id", u.memberId);
                o.put("expire_time", u.memberExpire);
                return o;
            }
        });
        ApiServer.endpoint("page/search", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONArray a = new JSONArray();
                for (String id : req.user().follows) {
                    a.add(card(byId(id)));
                }
                return a;
            }
        });
        ApiServer.endpoint("page/search/delete", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                if (!req.user().follows.remove(req.str("user_id"))) {
                    throw new ApiError(ApiServer.NO_USER, "not followed");
                }
                return ApiServer.ok();
            }
        });
    }

    /** Home pages whose name holds the keyword. */
    static List<User> homePages(String keyword) {
        List<User> found = new ArrayList<>();
        for (User u : BY_PHONE.values()) {
            if (!keyword.isEmpty() && u.homePageName != null && u.homePageName.contains(keyword)) {
                found.add(u);
            }
        }
        return found;
    }

    private static void seed() {
        User teacher = add("13800000001", "123456", "Teacher Li");
        teacher.intro = "Maths teacher";
        teacher.functions = Arrays.asList(1);
        teacher.authStatus = 2;
        teacher.authType = 1;
        teacher.authLabel = "Verified";
        teacher.memberId = 1;
        teacher.memberExpire = System.currentTimeMillis() / 1000 + 365 * 24 * 3600;
        teacher.homePageName = "Li Maths Studio";
        teacher.wxUid = "wx-teacher-li";
        add("13800000002", "123456", "Student Wang").numType = 0;
    }
}
