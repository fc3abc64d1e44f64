package tv.buka.sdk.entity;

/** The room a login entered, with the state kept for it (snapshot_data). */
public class Room {
    private String snapshot_data;

    public String getSnapshot_data() {
        return snapshot_data;
    }

    public void setSnapshot_data(String snapshot_data) {
        this.snapshot_data = snapshot_data;
    }
}
