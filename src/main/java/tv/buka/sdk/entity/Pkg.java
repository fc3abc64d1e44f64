package tv.buka.sdk.entity;

/** A package (a string body) another member sent. */
public class Pkg {
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
