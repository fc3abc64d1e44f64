package tv.buka.sdk.entity;

/** A number the server reports, such as the room's user count. */
public class Num {
    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
