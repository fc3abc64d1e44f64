/*
 * Mutable holder for one media stream: its two numeric ids, its content type, which tracks it
 * carries, and the WebRTC view it is drawn into. No constructor sets anything, so fields start at
 * 0, false and null until set.
 */
package tv.buka.sdk.entity;

import org.webrtc.SurfaceViewRenderer;

/** A published or played stream: audio id, video id, content type (3 = a second video), its tracks and its renderer. */
public class Stream {
    /**
     * The audio id and video id are separate longs, each 0 until set.
     */
    private long aid;
    private long vid;
    private int contentType;
    /**
     * Both flags default to false, so a Stream whose flags are never set reports no tracks.
     */
    private boolean hasAudio;
    private boolean hasVideo;
    /**
     * A SurfaceViewRenderer is an Android View, so a Stream that keeps it also keeps that view and
     * its context reachable.
     */
    private SurfaceViewRenderer svr;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public SurfaceViewRenderer getSvr() {
        return svr;
    }

    public void setSvr(SurfaceViewRenderer svr) {
        this.svr = svr;
    }
}
