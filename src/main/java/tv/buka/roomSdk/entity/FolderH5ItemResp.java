package tv.buka.roomSdk.entity;

/**
 * A file picked in the folder page: type doc, pdf, xls, ppt, img, audio or video.
 */
public class FolderH5ItemResp {
    private String type;
    private String url;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
