package tv.buka.android.entity;

import java.util.List;

import tv.buka.roomSdk.entity.CourseEntity;

/**
 * A search result: the course with that alias, if any, and the home pages found.
 */
public class SearchRoomAndHomeResp {
    private CourseEntity course;
    private List<StudyCenterListItem> home_pages;

    public CourseEntity getCourse() {
        return course;
    }

    public void setCourse(CourseEntity course) {
        this.course = course;
    }

    public List<StudyCenterListItem> getHome_pages() {
        return home_pages;
    }

    public void setHome_pages(List<StudyCenterListItem> home_pages) {
        this.home_pages = home_pages;
    }
}
