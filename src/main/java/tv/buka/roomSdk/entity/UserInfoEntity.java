/*
 * Holds the user that userLogin, weixinLogin and weixinBinding answer with, using plain getters
 * and setters and no checks. num_type and flag_password are plain ints, so a value outside the
 * listed codes passes through unchanged. A default object reads num_type 0, the same as an
 * existing user.
 */
package tv.buka.roomSdk.entity;

/**
 * The user the login calls answer with. num_type: 0 an existing user, 1 registered by this login,
 * 2 login failed. flag_password 1 when the user has a password set.
 */
public class UserInfoEntity {
    private String user_id;
    private String user_nickname;
    private String user_phone_num;
    private String user_avatar;
    private String user_intro;
    private String token;
    private int num_type;
    /**
     * When this is 0, userPassword may be sent without an old password, because form drops the
     * null old_password field.
     */
    private int flag_password;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_phone_num() {
        return user_phone_num;
    }

    public void setUser_phone_num(String user_phone_num) {
        this.user_phone_num = user_phone_num;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_intro() {
        return user_intro;
    }

    public void setUser_intro(String user_intro) {
        this.user_intro = user_intro;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNum_type() {
        return num_type;
    }

    public void setNum_type(int num_type) {
        this.num_type = num_type;
    }

    public int getFlag_password() {
        return flag_password;
    }

    public void setFlag_password(int flag_password) {
        this.flag_password = flag_password;
    }
}
