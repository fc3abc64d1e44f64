/*
 * Holds the two course lists of a home page reply. Each list is set and read through plain
 * accessors with no copying or checks, so either list stays null until it is set.
 */
package tv.buka.android.entity;

import java.util.List;

import tv.buka.roomSdk.entity.CourseEntity;

/**
 * A teacher's home page: their courses and recommended ones.
 */
public class HomePageDetailsResp {
    private List<CourseEntity> pageCourse;
    private List<CourseEntity> recommendCourse;

    public List<CourseEntity> getPageCourse() {
        return pageCourse;
    }

    public void setPageCourse(List<CourseEntity> pageCourse) {
        this.pageCourse = pageCourse;
    }

    public List<CourseEntity> getRecommendCourse() {
        return recommendCourse;
    }

    public void setRecommendCourse(List<CourseEntity> recommendCourse) {
        this.recommendCourse = recommendCourse;
    }
}
