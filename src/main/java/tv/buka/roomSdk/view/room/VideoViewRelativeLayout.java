package tv.buka.roomSdk.view.room;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.entity.video.VideoHandleBean;
import tv.buka.roomSdk.entity.video.VideoMoveBean;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;

/**
 * The room's video tiles. Tiles not moved and not full sit in a row or column by the room's layout
 * type (2 a column on the left, 3 a row at the bottom, else a row at the top); a moved tile keeps
 * its place and size, a full tile fills the layout. zsFullList holds the keys ("aid_vid") of the
 * full tiles.
 */
public class VideoViewRelativeLayout extends RelativeLayout {

    private static List<String> zsFullList = new ArrayList<>();

    public List<VideoView> videoViewList = new ArrayList<>();
    private int videoLayoutType;
    private int screenWidth;
    private int screenHeight;

    public VideoViewRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoViewRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = UIUtil.getWidthAndHeightToSize(context)[0];
        screenHeight = UIUtil.getWidthAndHeightToSize(context)[1];
    }

    public static void zsFullListRemove(String id) {
        zsFullList.remove(id);
    }

    public int getVideoLayoutType() {
        return videoLayoutType;
    }

    /**
     * A tile already shown here is only laid out again.
     */
    public void addVideoView(VideoView videoView) {
        if (videoView.getParent() != this) {
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            addView(videoView);
        }
        if (!videoViewList.contains(videoView)) {
            videoViewList.add(videoView);
        }
        if (zsFullList.contains(key(videoView))) {
            recoverFullVideo(videoView);
        }
        layoutVideo();
    }

    public void removeVideo(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        removeView(videoView);
        videoViewList.remove(videoView);
        layoutVideo();
    }

    /**
     * Every tile goes back into the row or column of this layout type.
     */
    public void setVideoLayoutTypeAll(int type) {
        videoLayoutType = type;
        zsFullList.clear();
        for (VideoView videoView : videoViewList) {
            videoView.isFull = false;
            videoView.isZoom = false;
            videoView.setVideoLayoutType(type);
        }
        layoutVideo();
    }

    public void setVideoFull(String id) {
        for (VideoView videoView : videoViewList) {
            if (key(videoView).equals(id)) {
                recoverFullVideo(videoView);
            }
        }
    }

    public void recoverFullVideo(VideoView videoView) {
        if (!zsFullList.contains(key(videoView))) {
            zsFullList.add(key(videoView));
        }
        videoView.isFull = true;
        videoView.setVideoLayoutType(5);
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.bringToFront();
    }

    /**
     * The teacher moved or resized a tile (RPC 4020 type 1), in the teacher's pixels.
     */
    public void moveAndSizeVideo(VideoView videoView, VideoHandleBean bean) {
        place(videoView, bean.getX(), bean.getY(), bean.getWidth(), bean.getHeight(), bean.getPWidth(), bean.getPHeight());
    }

    public void recoverMoveVideo(VideoView videoView, VideoMoveBean bean) {
        place(videoView, bean.getX(), bean.getY(), bean.getWidth(), bean.getHeight(), bean.getPWidth(), bean.getPHeight());
    }

    private void place(VideoView videoView, int x, int y, int width, int height, int pWidth, int pHeight) {
        if (pWidth == 0 || pHeight == 0) {
            return;
        }
        videoView.setVideoLayoutType(1);
        LayoutParams params = new LayoutParams(screenWidth * width / pWidth, screenHeight * height / pHeight);
        params.leftMargin = screenWidth * x / pWidth;
        params.topMargin = screenHeight * y / pHeight;
        videoView.setLayoutParams(params);
        videoView.bringToFront();
    }

    /**
     * RPC 4020 for one tile: 2 makes it full, 3 switches full on or off, any other type puts it
     * back into the row.
     */
    public void resetVideo(String id, int type) {
        for (VideoView videoView : videoViewList) {
            if (key(videoView).equals(id)) {
                if (type == 2 || (type == 3 && !videoView.isFull)) {
                    recoverFullVideo(videoView);
                } else {
                    zsFullList.remove(id);
                    videoView.isFull = false;
                    videoView.isZoom = false;
                    videoView.setVideoLayoutType(videoLayoutType);
                }
            }
        }
        layoutVideo();
    }

    void layoutVideo() {
        int width = RoomUtils.getDefaultVideoWidth(getContext());
        int height = RoomUtils.getDefaultVideoHeight(getContext());
        int index = 0;
        for (VideoView videoView : videoViewList) {
            if (videoView.isFull || videoView.getVideoLayoutType() == 1) {
                continue;
            }
            LayoutParams params = new LayoutParams(width, height);
            if (videoLayoutType == 2) {
                params.topMargin = index * height;
            } else if (videoLayoutType == 3) {
                params.leftMargin = index * width;
                params.topMargin = screenHeight - height;
            } else {
                params.leftMargin = index * width;
            }
            videoView.setLayoutParams(params);
            index++;
        }
    }

    private String key(VideoView videoView) {
        return videoView.aid + "_" + videoView.vid;
    }
}
