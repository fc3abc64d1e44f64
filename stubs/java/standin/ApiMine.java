/*
 * Stand-in for the REST API server (not the real service): profile changes, password, identity
 * verification requests, and the reviewer's side of verification, which the app never calls: a person
 * or a test plays the reviewer through standin/audit and reads through standin/user how often the app
 * said it had shown the result.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import standin.ApiServer.ApiError;
import standin.ApiServer.Endpoint;
import standin.ApiServer.Req;
import standin.ApiUsers.User;

final class ApiMine {
    private ApiMine() {
    }

    static void register() {
        ApiServer.endpoint("user/update", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                String value = req.str("value");
                switch (req.str("key")) {
                    case "user_nickname":
                        if (value.trim().isEmpty()) {
                            throw new ApiError(ApiServer.BAD_PARAMS, "nickname needed");
                        }
                        u.nickname = value;
                        break;
                    case "user_avatar":
                        u.avatar = value;
                        break;
                    case "user_intro":
                        u.intro = value;
                        break;
                    default:
                        throw new ApiError(ApiServer.BAD_PARAMS, "no such field: " + req.str("key"));
                }
                return ApiServer.ok();
            }
        });
        // An account without a password (WeChat) sets one without the old one.
        ApiServer.endpoint("user/password", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                if (!u.password.isEmpty() && !u.password.equals(req.str("old_password"))) {
                    throw new ApiError(ApiServer.WRONG_LOGIN, "wrong password");
                }
                if (req.str("new_password").length() < 6) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "password too short");
                }
                u.password = req.str("new_password");
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("usercenter/auth/submit", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                int type = req.integer("auth_type");
                String[] details = {req.str("name").trim(), req.str("number").trim(), req.str("city"), req.str("category")};
                for (String d : details) {
                    if (d.isEmpty() || type != 1 && type != 2) {
                        throw new ApiError(ApiServer.BAD_PARAMS, "type, name, number, city and category needed");
                    }
                }
                if (u.authStatus == 1 || u.authStatus == 2) {
                    throw new ApiError(ApiServer.NOT_ALLOWED, "already under review or verified");
                }
                u.authType = type;
                u.authName = details[0];
                u.authNumber = details[1];
                u.authCity = details[2];
                u.authCategory = details[3];
                u.authStatus = 1;
                u.authInfo = "";
                return ApiServer.ok();
            }
        });
        // The reviewer approves (approve=1, which brings a year of membership) or refuses with a reason (info).
        ApiServer.endpoint("standin/audit", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = reviewed(req);
                if (u.authStatus != 1) {
                    throw new ApiError(ApiServer.NOT_ALLOWED, "nothing to review");
                }
                boolean approved = req.integer("approve") == 1;
                u.authStatus = approved ? 2 : 3;
                u.authInfo = approved ? "" : req.str("info");
                u.openWindow = 0;
                if (approved) {
                    u.memberId = 1;
                    u.memberExpire = System.currentTimeMillis() / 1000 + 365 * 24 * 3600;
                }
                return ApiServer.ok();
            }
        });
        // The number of alterOpenwindow calls of a user.
        ApiServer.endpoint("standin/user", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONObject o = new JSONObject();
                o.put("openwindowCalls", reviewed(req).openWindowCalls);
                return o;
            }
        });
    }

    private static User reviewed(Req req) throws ApiError {
        User u = ApiUsers.byPhone(req.str("phone"));
        if (u == null) {
            throw new ApiError(ApiServer.NO_USER, "no such user");
        }
        return u;
    }
}
