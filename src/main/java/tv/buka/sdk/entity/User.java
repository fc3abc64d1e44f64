package tv.buka.sdk.entity;

/** A room member: its session and the app's profile JSON (user_extend). */
public class User {
    private String session_id;
    private String user_extend;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_extend() {
        return user_extend;
    }

    public void setUser_extend(String user_extend) {
        this.user_extend = user_extend;
    }
}
