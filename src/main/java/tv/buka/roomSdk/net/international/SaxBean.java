package tv.buka.roomSdk.net.international;

/**
 * One entry of the REST API's error list: the code and its text in Chinese and English.
 */
public class SaxBean {
    private int code;
    private String zh;
    private String en;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
