/*
 * Holds the body of a received package packet; toPkg builds a new Pkg with only that body copied,
 * leaving its other fields at their defaults.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Pkg;

/** 'r': a package another member sent. */
public class PkgReceiveBean {
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Pkg toPkg() {
        Pkg pkg = new Pkg();
        pkg.setBody(body);
        return pkg;
    }
}
