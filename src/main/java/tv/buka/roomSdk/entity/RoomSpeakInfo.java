package tv.buka.roomSdk.entity;

/**
 * The room-wide speak restriction (RPC 1016): 1 restricted.
 */
public class RoomSpeakInfo {
    private int room_speak;

    public int getRoom_speak() {
        return room_speak;
    }

    public void setRoom_speak(int room_speak) {
        this.room_speak = room_speak;
    }
}
