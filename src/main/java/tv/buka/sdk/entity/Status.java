/*
 * Mutable holder for one room status. StatusManagerListener.getStatusArr selects these by tag, and
 * StatusListener reports them when added, changed (old and new value together) or deleted.
 */
package tv.buka.sdk.entity;

/** A room status (for example tag "stream" for a published stream) owned by one session. */
public class Status {
    /**
     * Identifies this status entry; session_id, a separate field, names the session that owns it.
     */
    private String status_id;
    private String session_id;
    private String tag;
    /**
     * Free-form string carried with the status; this class gives it no structure.
     */
    private String status_extend;

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus_extend() {
        return status_extend;
    }

    public void setStatus_extend(String status_extend) {
        this.status_extend = status_extend;
    }
}
