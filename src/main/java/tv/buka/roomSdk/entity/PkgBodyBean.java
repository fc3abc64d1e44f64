package tv.buka.roomSdk.entity;

/**
 * The body of a signalling package: its type and message.
 */
public class PkgBodyBean {
    private long type;
    private String message;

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
