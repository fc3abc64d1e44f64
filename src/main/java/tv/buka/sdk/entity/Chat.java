package tv.buka.sdk.entity;

/** A room chat line; send_session_id "-1" marks a local system line. */
public class Chat {
    private String send_session_id;
    private String message;

    public String getSend_session_id() {
        return send_session_id;
    }

    public void setSend_session_id(String send_session_id) {
        this.send_session_id = send_session_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
