/*
 * Holds one document window move as plain state, with getters and setters only and no checks, so a
 * field read before it is set gives its default of 0 or null.
 */
package tv.buka.roomSdk.entity;

/**
 * A document window move (RPC 4031). Sizes are in the sender's pixels on a pWidth x pHeight screen.
 */
public class DocHandleBean {
    /**
     * A raw number; this class gives its values no meaning and does not check the range.
     */
    private int action;
    private String id;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Position relative to the sender's screen is x / pWidth: x 480 on a pWidth of 1920 sits a
     * quarter of the way across.
     */
    private int pWidth;
    private int pHeight;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPWidth() {
        return pWidth;
    }

    public void setPWidth(int pWidth) {
        this.pWidth = pWidth;
    }

    public int getPHeight() {
        return pHeight;
    }

    public void setPHeight(int pHeight) {
        this.pHeight = pHeight;
    }
}
