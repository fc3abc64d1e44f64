/*
 * A plain bean that a JSON parser fills by key. A missing key leaves errorcode at 0 and errormsg
 * at null.
 */
package tv.buka.roomSdk.entity;

/**
 * An error body of the REST API: {"errorcode":n,"errormsg":"..."}.
 */
public class BaseResult {
    private int errorcode;
    private String errormsg;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
