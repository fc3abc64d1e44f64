package tv.buka.roomSdk.view.multiple;

/**
 * One pen stroke from a page, sent as RPC/pkg 4010: the page's stroke data and the id of the web
 * view it was drawn on.
 */
public class BrushBean {
    private String id;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
