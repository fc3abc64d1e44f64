/*
 * Bundles what the room screen needs into one Serializable object, so it can be carried in an
 * Intent. Fields are set one at a time and read back unchanged, with no checks and no defaults
 * beyond 0 and null.
 */
package tv.buka.roomSdk.entity;

import java.io.Serializable;

/**
 * What the room screen needs to enter a room: isAutoVideo 2 = go on stage at once, roomsStatus from
 * BukaUtil.getRoomStatus, countDownTime in milliseconds until the start.
 */
public class LoginRoomBean implements Serializable {
    private int isAutoVideo;
    private int role;
    private String name;
    private String room_alias;
    private int room_id;
    private String userId;
    /**
     * Holds the code exactly as given; this class does not check it against the values
     * BukaUtil.getRoomStatus can return.
     */
    private int roomsStatus;
    /**
     * A long, because milliseconds soon outgrow an int: an int stops at 2147483647 ms, about 24.8
     * days.
     */
    private long countDownTime;

    public int getIsAutoVideo() {
        return isAutoVideo;
    }

    public void setIsAutoVideo(int isAutoVideo) {
        this.isAutoVideo = isAutoVideo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoom_alias() {
        return room_alias;
    }

    public void setRoom_alias(String room_alias) {
        this.room_alias = room_alias;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRoomsStatus() {
        return roomsStatus;
    }

    public void setRoomsStatus(int roomsStatus) {
        this.roomsStatus = roomsStatus;
    }

    public long getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
    }
}
