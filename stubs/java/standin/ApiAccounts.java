/* Stand-in for the REST API server (not the real service): registering, resetting a password and binding a WeChat id. */
package standin;

import standin.ApiServer.ApiError;
import standin.ApiServer.Endpoint;
import standin.ApiServer.Req;

final class ApiAccounts {
    static final int USER_EXISTS = 1012;

    private ApiAccounts() {
    }

    static void register() {
        ApiServer.endpoint("user/register", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                String phone = req.str("user_phone_num");
                if (phone.isEmpty() || req.str("user_password").length() < 6) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "phone and a password of 6 or more needed");
                }
                if (ApiUsers.byPhone(phone) != null) {
                    throw new ApiError(USER_EXISTS, "phone number already registered");
                }
                ApiUsers.add(phone, req.str("user_password"), req.str("user_nickname"));
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("user/password/reset", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                ApiUsers.User u = ApiUsers.byPhone(req.str("user_phone_num"));
                if (u == null) {
                    throw new ApiError(ApiServer.NO_USER, "no such user");
                }
                if (req.str("user_password").length() < 6) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "a password of 6 or more needed");
                }
                u.password = req.str("user_password");
                return ApiServer.ok();
            }
        });
        // Binds the WeChat id to the account given by phone and password, then logs that account in.
        ApiServer.endpoint("user/weixin/bind", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                ApiUsers.User u = ApiUsers.byPhone(req.str("user_phone_num"));
                if (u == null || !u.password.equals(req.str("user_password")) || req.str("wx_uid").isEmpty()) {
                    throw new ApiError(ApiServer.WRONG_LOGIN, "wrong phone number or password");
                }
                u.wxUid = req.str("wx_uid");
                return ApiUsers.login(u);
            }
        });
    }
}
