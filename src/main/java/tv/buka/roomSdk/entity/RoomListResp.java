package tv.buka.roomSdk.entity;

import java.util.List;

/**
 * One page of the user's rooms; count is the total over all pages.
 */
public class RoomListResp {
    private int count;
    private List<CourseEntity> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CourseEntity> getData() {
        return data;
    }

    public void setData(List<CourseEntity> data) {
        this.data = data;
    }
}
