/*
 * A plain holder for one floating whiteboard window: getters and setters for its name, url and id,
 * plus a setter that attaches the MoveWhiteWebview showing it.
 */
package tv.buka.roomSdk.view.multiple;

/**
 * The floating whiteboard window: its name, page address, id and the view showing it.
 */
public class MoveWebviewBean {
    private String name;
    private String url;
    private String id;
    /**
     * Only a reference; the bean does not create or destroy this view.
     */
    private MoveWhiteWebview moveWhiteWebview;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoveWhiteWebview(MoveWhiteWebview moveWhiteWebview) {
        this.moveWhiteWebview = moveWhiteWebview;
    }
}
