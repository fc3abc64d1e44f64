package tv.buka.roomSdk.entity.video;

/**
 * A video layout message (RPC 4020): id "0" for the whole layout, else "aid_vid"; type 0-5; zs a JSON
 * array of SnapshotZs; x, y, width, height the moved tile in the sender's room area pWidth x pHeight.
 */
public class VideoHandleBean {
    private String id;
    private int type;
    private String zs;
    private int lastLayout;
    private boolean valid;
    private int x;
    private int y;
    private int width;
    private int height;
    private int pWidth;
    private int pHeight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZs() {
        return zs;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public int getLastLayout() {
        return lastLayout;
    }

    public void setLastLayout(int lastLayout) {
        this.lastLayout = lastLayout;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPWidth() {
        return pWidth;
    }

    public int getPHeight() {
        return pHeight;
    }
}
