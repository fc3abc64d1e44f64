/*
 * Carries one home page card's fields, read and written only through plain accessors. It is
 * Serializable and declares no serialVersionUID, so Java derives one from the class's shape, and
 * adding, removing or retyping a field changes that id.
 */
package tv.buka.android.entity;

import java.io.Serializable;

/**
 * A teacher's home page card. Passed in Intents as Serializable.
 */
public class StudyCenterListItem implements Serializable {
    private String user_id;
    private String home_page_name;
    private String user_avatar_url;
    private String user_info;
    private String auth_type;
    /**
     * Both counts are primitives, so a card whose counts were never set reads 0 rather than null.
     */
    private int count_course;
    private int count_user;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getHome_page_name() {
        return home_page_name;
    }

    public void setHome_page_name(String home_page_name) {
        this.home_page_name = home_page_name;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }

    public void setUser_avatar_url(String user_avatar_url) {
        this.user_avatar_url = user_avatar_url;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }

    public String getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }

    public int getCount_course() {
        return count_course;
    }

    public void setCount_course(int count_course) {
        this.count_course = count_course;
    }

    public int getCount_user() {
        return count_user;
    }

    public void setCount_user(int count_user) {
        this.count_user = count_user;
    }
}
