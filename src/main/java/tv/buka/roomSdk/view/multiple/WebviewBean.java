/*
 * Plain holder for one page's settings, which MultipleWebview reads when it builds the page. type
 * picks the branch there: 0 hides the title, and 2 shows surfaceViewRenderer instead of loading
 * url.
 */
package tv.buka.roomSdk.view.multiple;

import org.webrtc.SurfaceViewRenderer;

/**
 * One entry of MultipleView: type 0 whiteboard, 1 document, 2 the teacher's second video, 3 audio,
 * 4 video.
 */
public class WebviewBean {
    private String name;
    private String url;
    private int type;
    /**
     * Passed to MultipleView.setFull on a double tap and put into every stroke by brush.
     */
    private String id;
    private MultipleWebview multipleWebview;
    /**
     * Read only for type 2; when the page is built, the renderer is removed from whatever parent
     * it has.
     */
    private SurfaceViewRenderer surfaceViewRenderer;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MultipleWebview getMultipleWebview() {
        return multipleWebview;
    }

    public void setMultipleWebview(MultipleWebview multipleWebview) {
        this.multipleWebview = multipleWebview;
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return surfaceViewRenderer;
    }

    public void setSurfaceViewRenderer(SurfaceViewRenderer surfaceViewRenderer) {
        this.surfaceViewRenderer = surfaceViewRenderer;
    }
}
