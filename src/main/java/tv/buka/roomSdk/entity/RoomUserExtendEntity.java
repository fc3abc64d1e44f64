/*
 * Holds the per-user JSON that a room passes around. It covers identity (user_id, login_id,
 * user_nickname, user_avatar, role), session (session_token, session_id), client (version_code,
 * os, sdk, device), a nested PrivilegeEntity, and live flags for audio, room-wide speak and mute
 * and the raised hand. The full constructor sets identity, privilege, session token and client in
 * one call. session_id, every boolean and hansUpTime are left to the setters, so they start as
 * null, false or 0. The no-argument constructor lets a JSON parser create an empty object before
 * filling it.
 */
package tv.buka.roomSdk.entity;

/**
 * The user_extend JSON of a room user. sdk: 1 and 6 web, 2 Windows, 3 Android, 4 iOS, 5 Mac.
 * Written and read with both Gson and fastjson, so field and property names are the same.
 */
public class RoomUserExtendEntity {
    private String user_id;
    private String user_avatar;
    private int role;
    private String user_nickname;
    private String login_id;
    /**
     * Goes into the JSON as a nested object; it stays null until set, and nothing here creates a
     * default PrivilegeEntity.
     */
    private PrivilegeEntity privilege;
    private String session_token;
    private String session_id;
    private String version_code;
    private String os;
    /**
     * Both 1 and 6 mean web, so any test for a web client has to accept either value.
     */
    private int sdk;
    private String device;
    private boolean audioStatus;
    private boolean allSpeakStatus;
    private boolean allMuteStatus;
    /**
     * Gson takes JSON keys from the field names and fastjson from the getter and setter names, so
     * renaming a field or its accessors changes the key one of them writes.
     */
    private boolean hansUp;
    private boolean handUpAudioStatus;
    private long hansUpTime;

    public RoomUserExtendEntity() {
    }

    /**
     * session_token is set here but session_id is not, so a caller that needs session_id must call
     * setSession_id afterwards.
     */
    public RoomUserExtendEntity(String user_id, String user_avatar, int role, String user_nickname, String login_id,
                                PrivilegeEntity privilege, String session_token, String version_code, String os, int sdk,
                                String device) {
        this.user_id = user_id;
        this.user_avatar = user_avatar;
        this.role = role;
        this.user_nickname = user_nickname;
        this.login_id = login_id;
        this.privilege = privilege;
        this.session_token = session_token;
        this.version_code = version_code;
        this.os = os;
        this.sdk = sdk;
        this.device = device;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public PrivilegeEntity getPrivilege() {
        return privilege;
    }

    public void setPrivilege(PrivilegeEntity privilege) {
        this.privilege = privilege;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getSdk() {
        return sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public boolean isAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public boolean isAllSpeakStatus() {
        return allSpeakStatus;
    }

    public void setAllSpeakStatus(boolean allSpeakStatus) {
        this.allSpeakStatus = allSpeakStatus;
    }

    public boolean isAllMuteStatus() {
        return allMuteStatus;
    }

    public void setAllMuteStatus(boolean allMuteStatus) {
        this.allMuteStatus = allMuteStatus;
    }

    public boolean isHansUp() {
        return hansUp;
    }

    public void setHansUp(boolean hansUp) {
        this.hansUp = hansUp;
    }

    public boolean isHandUpAudioStatus() {
        return handUpAudioStatus;
    }

    public void setHandUpAudioStatus(boolean handUpAudioStatus) {
        this.handUpAudioStatus = handUpAudioStatus;
    }

    public long getHansUpTime() {
        return hansUpTime;
    }

    public void setHansUpTime(long hansUpTime) {
        this.hansUpTime = hansUpTime;
    }
}
