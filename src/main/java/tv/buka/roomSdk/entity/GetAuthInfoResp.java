package tv.buka.roomSdk.entity;

import java.io.Serializable;

/**
 * The user's identity verification: authType 1 personal, 2 organisation, with the details sent for it
 * (name and number: real name and ID number, or organisation name and licence number). Passed in Intents as
 * Serializable.
 */
public class GetAuthInfoResp implements Serializable {
    private int authType;
    private String name;
    private String number;
    private String city;
    private String category;

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
