/*
 * Mutable body of a subscribe request. BaseConnectManager keeps one instance for its whole life
 * and hands it to subclasses through getSubscribe, so each connect fills the same object again
 * instead of making a new one.
 */
package tv.buka.sdk.entity.secret;

/** The subscribe request body that ties a new socket session to a user. */
public class SubscribeBean {
    private String session_extend;
    private String use_id;
    /**
     * Carries the key passed to BukaSDK.init, which BukaSDKManager.getOrganizationCipher returns.
     */
    private String organization_cipher;
    /**
     * The id of the new socket session that this request binds to the user.
     */
    private String session_id;

    public String getSession_extend() {
        return session_extend;
    }

    public void setSession_extend(String session_extend) {
        this.session_extend = session_extend;
    }

    public String getUse_id() {
        return use_id;
    }

    public void setUse_id(String use_id) {
        this.use_id = use_id;
    }

    public String getOrganization_cipher() {
        return organization_cipher;
    }

    public void setOrganization_cipher(String organization_cipher) {
        this.organization_cipher = organization_cipher;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
