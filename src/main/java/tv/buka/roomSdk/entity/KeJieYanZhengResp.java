package tv.buka.roomSdk.entity;

/**
 * The answer of a chapter validation: the caller's role in the room.
 */
public class KeJieYanZhengResp {
    private int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
