package tv.buka.roomSdk.entity;

/**
 * A timer entry in the room snapshot; message is a TimeCountBean JSON.
 */
public class SnapshotBean {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
