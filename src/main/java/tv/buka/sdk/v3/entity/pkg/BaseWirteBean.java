package tv.buka.sdk.v3.entity.pkg;

/** Index fields every indexed packet carries, checked for gaps by SignalJNI. */
public class BaseWirteBean {
    private String last_index;
    private String current_index;

    public String getLast_index() {
        return last_index;
    }

    public void setLast_index(String last_index) {
        this.last_index = last_index;
    }

    public String getCurrent_index() {
        return current_index;
    }

    public void setCurrent_index(String current_index) {
        this.current_index = current_index;
    }
}
