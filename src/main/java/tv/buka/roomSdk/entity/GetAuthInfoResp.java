package tv.buka.roomSdk.entity;

import java.io.Serializable;

/**
 * The user's identity verification: authType 1 personal, 2 organisation. Passed in Intents as Serializable.
 */
public class GetAuthInfoResp implements Serializable {
    private int authType;

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }
}
