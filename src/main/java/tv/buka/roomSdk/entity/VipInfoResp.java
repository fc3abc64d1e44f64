/*
 * expire_time is in epoch seconds, so compare it with System.currentTimeMillis() / 1000 and not
 * with raw milliseconds.
 */
package tv.buka.roomSdk.entity;

/**
 * The user's membership: grade and expiry (epoch seconds).
 */
public class VipInfoResp {
    private int member_id;
    private long expire_time;

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
