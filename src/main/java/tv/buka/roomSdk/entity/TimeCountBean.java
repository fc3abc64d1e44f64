package tv.buka.roomSdk.entity;

/**
 * A class timer: server time of the stamp and seconds left, both in seconds.
 */
public class TimeCountBean {
    private int currentTime;
    private int time;

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
