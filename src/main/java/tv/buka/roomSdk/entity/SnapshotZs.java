package tv.buka.roomSdk.entity;

/**
 * A video ("aid_vid") named in a layout message.
 */
public class SnapshotZs {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
