/*
 * Shows one participant's video tile: a frame that hosts a WebRTC SurfaceViewRenderer, the user's
 * name, hand-up and no-video markers, and an avatar overlay shown when the camera is off. It
 * extends DragScaleView and fills in its gesture callbacks: a move or zoom reports the tile's
 * position to RoomUtils under the key aid_vid and refreshes the order of moved tiles, a reset
 * returns the tile to the room-wide layout type and drops that key from the moved and full-screen
 * lists, and a double tap goes to an optional listener. The child views are looked up once by init
 * in the constructor.
 */
package tv.buka.roomSdk.view.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import org.webrtc.SurfaceViewRenderer;

import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.util.RoomUtils;

public class VideoView extends DragScaleView {

    /**
     * Layout type of this tile; setVideoLayoutType also passes it to DragScaleView so both stay
     * the same.
     */
    private int videoLayoutType = 0;

    private FrameLayout mFlView;
    private TextView mTvUser;
    private ImageView mIvNoVideo;
    private ImageView mIvUserHandup;
    private ImageView ivHead;
    private TextView tvUserName;
    private ImageView ivVideoMute;
    private RelativeLayout rlHintVideo;
    private SurfaceViewRenderer mSurfaceView;

    public String userName;
    public long vid;
    public long aid;
    public String userId;
    public String auatar;
    public int role;
    /**
     * Last value given to showNoVideo, reapplied to the no-video icon when addSurfaceView attaches
     * a renderer.
     */
    private boolean mHasVideo;
    private Context mContext;
    /**
     * Optional; when null a double tap does nothing.
     */
    private VideoViewDoubleClickListener doubleClickListener = null;

    public int getVideoLayoutType() {
        return videoLayoutType;
    }

    public void setVideoLayoutType(int videoLayoutType) {
        this.videoLayoutType = videoLayoutType;
        super.setMyVideoLayoutType(videoLayoutType);
    }

    public VideoViewDoubleClickListener getDoubleClickListener() {
        return doubleClickListener;
    }

    public void setDoubleClickListener(VideoViewDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public VideoView(@NonNull Context context, int role, long aid, long vid, String userId, String auatar) {
        super(context);
        this.mContext = context;
        this.role = role;
        this.aid = aid;
        this.vid = vid;
        this.userId = userId;
        this.auatar = auatar;
        // init inflates the layout, so the view fields are only usable after the constructor
        // returns.
        init(context);
    }

    @Override
    protected void childOnLayout() {

    }

    @Override
    protected void onLayoutMove() {
        Log.e("DragScaleView", "onLayoutMove");
        int l = this.getLeft();
        int t = this.getTop();
        int width = this.getWidth();
        int height = this.getHeight();
        // A dragged tile is switched to layout type 1 before its position is reported.
        setVideoLayoutType(1);
        // Sends the tile's new left and top but the default video width and height, not the
        // current size; a zoom is what reports the actual size.
        RoomUtils.sendRpcMoveVideo(mContext, aid, vid, l, t, RoomUtils.getDefaultVideoWidth(mContext), RoomUtils.getDefaultVideoHeight(mContext));
        // The aid_vid key names this stream; the refreshed moved-tile list is passed on to update
        // tile order.
        RoomUtils.updateMoveVideoTier(mContext, RoomUtils.getMoveVideoList(aid + "_" + vid));
    }

    @Override
    protected void onLayoutClick() {
        Log.e("DragScaleView", "onLayoutClick");
    }

    @Override
    protected void onLayoutZoom() {
        Log.e("DragScaleView", "onLayoutZoom");
        int l = this.getLeft();
        int t = this.getTop();
        int width = this.getWidth();
        int height = this.getHeight();
        // isZoom is inherited from DragScaleView; it is set before the resized bounds are sent,
        // and resetVideo clears it again.
        isZoom = true;
        RoomUtils.sendRpcMoveVideo(mContext, aid, vid, l, t, width, height);
        RoomUtils.updateMoveVideoTier(mContext, RoomUtils.getMoveVideoList(aid + "_" + vid));
    }

    @Override
    protected void onLayoutDoubleTap() {
        Log.e("DragScaleView", "onLayoutDoubleTap");
        if (doubleClickListener != null) {
            doubleClickListener.doubleClick();
        }
    }

    @Override
    protected void resetVideo() {
        // Returns to the room-wide layout type held in RoomUtils.mVideoLayoutType, the same value
        // passed to RoomUtils.resetVideo below.
        setVideoLayoutType(RoomUtils.mVideoLayoutType);
        isFull = false;
        isZoom = false;
        // Removes this stream from the full-screen list and, through removeMoveVideoList, from the
        // moved list, so a reset tile counts as neither.
        VideoViewRelativeLayout.zsFullListRemove(aid + "_" + vid);
        RoomUtils.resetVideo(mContext, aid +"_" + vid, RoomUtils.mVideoLayoutType);
        RoomUtils.updateMoveVideoTier(mContext, RoomUtils.removeMoveVideoList(aid +"_" + vid));
    }

    private void init(@NonNull Context context) {
        View.inflate(context, R.layout.layout_video_view, this);
        mIvNoVideo = findViewById(R.id.iv_no_video);
        mTvUser = findViewById(R.id.tv_user);
        mFlView = findViewById(R.id.fl_view);
        mIvUserHandup = findViewById(R.id.iv_user_handup);
        rlHintVideo = findViewById(R.id.rl_hint_video);
        ivHead = findViewById(R.id.iv_head);
        tvUserName = findViewById(R.id.tv_user_name);
        ivVideoMute = findViewById(R.id.iv_video_mute);
    }

    public void showHandUp(@NonNull boolean show) {
        mIvUserHandup.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNoVideo(@NonNull boolean isShow) {
        // Stores the flag so addSurfaceView can repeat the same visibility after a renderer is
        // attached. INVISIBLE rather than GONE keeps the icon's space in the layout.
        mHasVideo = isShow;
        if (isShow) {
            mIvNoVideo.setVisibility(VISIBLE);
        } else {
            mIvNoVideo.setVisibility(INVISIBLE);
        }
    }

    public void setUserName(@NonNull String name) {
        userName = name;
        mTvUser.setText(name);
        tvUserName.setText(name);
    }

    /**
     * 0:没有停止推流,其他显示
     *
     * @param videoHide 是否关闭视频设备同步
     * @param mute      是否静音
     */
    public void setVideoVisble(int videoHide, int mute) {
        if (videoHide == 0) {
            rlHintVideo.setVisibility(GONE);
        } else {
            rlHintVideo.setVisibility(VISIBLE);
            // Loads the avatar URL as a circle, showing default_avatar while loading and on
            // failure.
            GlideApp.with(this)
                    .load(auatar)
                    .circleCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .priority(Priority.HIGH)
                    .into(ivHead);
            if (mute == 0) {
                ivVideoMute.setImageResource(R.drawable.video_mute_false);
            } else {
                ivVideoMute.setImageResource(R.drawable.video_mute_true);
            }
        }
    }

    public void setUserDrawable(@NonNull int drawableId) {
        Drawable drawable = mContext.getDrawable(drawableId);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvUser.setCompoundDrawables(drawable, null, null, null);
    }

    public void addSurfaceView(@NonNull SurfaceViewRenderer surfaceView, int width, int height) {
        // A View can have only one parent, so the renderer is detached from any earlier tile
        // before it is added here.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        // The frame hosts the renderer; this sets the size it is added with.
        mFlView.addView(surfaceView, width, height);
        mSurfaceView = surfaceView;
        mIvNoVideo.setVisibility(mHasVideo ? VISIBLE : INVISIBLE);
    }

    /**
     * Relies on mSurfaceView being set by addSurfaceView or setSurfaceView, and on mFlView's
     * layout params being RelativeLayout params, because of the casts below.
     */
    public void changeSurfaceViewSize(int width, int height) {
        int flWidth = mFlView.getWidth();
        int flHeight = mFlView.getHeight();
        // When both sides are within 2 px of the frame's current size only the frame is resized.
        // Example: a 640x360 frame asked for 641x359 keeps its renderer; asked for 320x180 it
        // takes the else branch.
        if (Math.abs(flWidth - width) <= 2 && Math.abs(flHeight - height) <= 2) {
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) mFlView.getLayoutParams();
            lpp.width = width;
            lpp.height = height;
            mFlView.setLayoutParams(lpp);
        } else {
            // Larger changes clear the frame and re-add the renderer with params of the new size.
            mFlView.removeAllViews();
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) mFlView.getLayoutParams();
            lpp.width = width;
            lpp.height = height;
            mFlView.setLayoutParams(lpp);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            mFlView.addView(mSurfaceView, params);
        }
    }

    public SurfaceViewRenderer getSurfaceView() {
        return mSurfaceView;
    }

    public void setSurfaceView(SurfaceViewRenderer mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

}
