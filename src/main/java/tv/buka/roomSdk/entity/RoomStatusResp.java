package tv.buka.roomSdk.entity;

import java.util.List;

/**
 * The room properties: each entry a JSON text such as {"room_speak":"0"} or {"room_mute":0}.
 */
public class RoomStatusResp {
    private List<String> courseproperty;

    public List<String> getCourseproperty() {
        return courseproperty;
    }

    public void setCourseproperty(List<String> courseproperty) {
        this.courseproperty = courseproperty;
    }
}
