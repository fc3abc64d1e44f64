/*
 * Holds one recording with plain getters and setters and no checks; recording_id is a long, so ids
 * above 2147483647 still fit.
 */
package tv.buka.roomSdk.entity;

/**
 * One recording of a chapter, as the video list call answers.
 */
public class RecordingEntity {
    private long recording_id;
    private String recording_name;
    private String recording_url;

    public long getRecording_id() {
        return recording_id;
    }

    public void setRecording_id(long recording_id) {
        this.recording_id = recording_id;
    }

    public String getRecording_name() {
        return recording_name;
    }

    public void setRecording_name(String recording_name) {
        this.recording_name = recording_name;
    }

    public String getRecording_url() {
        return recording_url;
    }

    public void setRecording_url(String recording_url) {
        this.recording_url = recording_url;
    }
}
