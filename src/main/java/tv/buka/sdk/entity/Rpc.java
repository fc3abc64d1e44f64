/*
 * Mutable holder for one received room command, filled through setters; type is a long, like the
 * type parameter of the RpcManagerListener send methods.
 */
package tv.buka.sdk.entity;

/** A room command: its numeric type, its message and the sender. */
public class Rpc {
    /**
     * Session id of the member who sent the command, comparable with User.getSession_id.
     */
    private String send_session_id;
    private long type;
    private String message;

    public String getSend_session_id() {
        return send_session_id;
    }

    public void setSend_session_id(String send_session_id) {
        this.send_session_id = send_session_id;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
