/*
 * Holds the status_extend JSON of a published stream, with plain getters and setters and no
 * checks. session_extend and user_extend carry further JSON as text rather than as nested objects.
 */
package tv.buka.roomSdk.entity;

/**
 * The status_extend JSON of a published stream; stream_info is filled in by the media side.
 */
public class StatusExtendEntity {
    /**
     * A String here, while LoginRoomBean keeps room_id as an int, so moving a value between the
     * two needs a parse or a String.valueOf.
     */
    private String room_id;
    private String session_id;
    private String session_extend;
    /**
     * Holds the user_extend JSON that RoomUserExtendEntity describes, as a string, so reading its
     * fields takes a second parse.
     */
    private String user_extend;
    private int role;
    private String user_id;
    private String stream_info;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_extend() {
        return session_extend;
    }

    public void setSession_extend(String session_extend) {
        this.session_extend = session_extend;
    }

    public String getUser_extend() {
        return user_extend;
    }

    public void setUser_extend(String user_extend) {
        this.user_extend = user_extend;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStream_info() {
        return stream_info;
    }

    public void setStream_info(String stream_info) {
        this.stream_info = stream_info;
    }
}
