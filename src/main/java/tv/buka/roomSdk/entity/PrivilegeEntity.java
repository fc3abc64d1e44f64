/*
 * Holds four per-user privilege values as ints, with plain getters and setters and no range
 * checks, so a value other than 0 or 1 is kept as given. It is nested inside RoomUserExtendEntity
 * and travels in that user_extend JSON.
 */
package tv.buka.roomSdk.entity;

/**
 * A room user's privileges (1 = on): muted, drawing authorised, video hidden, cups awarded.
 */
public class PrivilegeEntity {
    private int person_mute;
    private int person_authorization;
    private int person_video_hide;
    private int person_cup;

    public int getPerson_mute() {
        return person_mute;
    }

    public void setPerson_mute(int person_mute) {
        this.person_mute = person_mute;
    }

    public int getPerson_authorization() {
        return person_authorization;
    }

    public void setPerson_authorization(int person_authorization) {
        this.person_authorization = person_authorization;
    }

    public int getPerson_video_hide() {
        return person_video_hide;
    }

    public void setPerson_video_hide(int person_video_hide) {
        this.person_video_hide = person_video_hide;
    }

    public int getPerson_cup() {
        return person_cup;
    }

    public void setPerson_cup(int person_cup) {
        this.person_cup = person_cup;
    }
}
