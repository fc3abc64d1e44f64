/*
 * Places participant video tiles in a LinearLayout, either by plain gravity and orientation or by
 * absolute X/Y in a grid centred on the screen. Screen size and default tile size are read once in
 * init, so each grid position is a whole multiple of the default tile size added to a centred
 * origin. setUsersVideoGravity picks the mode from a layout type and, for types 1 and 4, runs
 * layoutAlignCenter to rearrange the tiles already present. addVideoView inserts one tile and,
 * from the fourth on, moves the existing tiles and the new one to their places in the grid for the
 * new count.
 */
package tv.buka.roomSdk.view.room;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;

public class VideoViewLayout extends LinearLayout {
    /**
     * Default tile size from RoomUtils; every grid cell is exactly this size.
     */
    private int mDefaultVideoWidth;
    private int mDefaultVideoHeight;
    /**
     * Screen size from UIUtil, used only to centre the grid.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private Context mContext;

    public VideoViewLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VideoViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public VideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        // Index 0 of the returned array is the width and index 1 the height.
        mScreenWidth = UIUtil.getWidthAndHeightToSize(mContext)[0];
        mScreenHeight = UIUtil.getWidthAndHeightToSize(mContext)[1];
        mDefaultVideoWidth = RoomUtils.getDefaultVideoWidth(mContext);
        mDefaultVideoHeight = RoomUtils.getDefaultVideoHeight(mContext);
    }

    /**
     * 设置视频的排列方式
     *
     * @param layoutType 布局类型
     */
    public void setUsersVideoGravity(int layoutType) {
        int gravity = 0;
        int orientatioin = 0;
        // Only set by the non-grid cases, so the grid layout of types 1 and 4 is not overwritten
        // by the setGravity and setOrientation calls at the end.
        boolean flag = false;
        switch (layoutType) {
            case 0:
                flag = true;
                gravity = Gravity.LEFT;
                orientatioin = LinearLayout.HORIZONTAL;
                break;
            case 1:
                layoutAlignCenter();
                break;
            case 2:
                flag = true;
                gravity = Gravity.LEFT;
                orientatioin = LinearLayout.VERTICAL;
                break;
            case 3:
                flag = true;
                // Type 3 keeps tiles in one row pinned to the bottom edge.
                gravity = Gravity.BOTTOM;
                orientatioin = LinearLayout.HORIZONTAL;
                break;
            case 4:
                layoutAlignCenter();
                break;
            // Any type not listed acts like type 0: one row from the left.
            default:
                flag = true;
                gravity = Gravity.LEFT;
                orientatioin = LinearLayout.HORIZONTAL;
                break;
        }
        if (flag) {
            setGravity(gravity);
            setOrientation(orientatioin);
        }
    }

    /**
     * 视频在屏幕中间按网格排列
     */
    private void layoutAlignCenter() {
        int childCount = getChildCount();
        if (childCount < 4) {
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.HORIZONTAL);
        } else if (childCount == 4) {
            // Two tiles wide and two high, centred. Example: a 1920x1080 screen with 320x180 tiles
            // gives x = 960 - 320 = 640 and y = 540 - 180 = 360.
            int x = mScreenWidth / 2 - mDefaultVideoWidth;
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < getChildCount(); i++) {
                VideoView videoView = (VideoView) getChildAt(i);
                // Every tile gets the default size so the fixed X/Y offsets line up.
                LayoutParams layoutParams = new LayoutParams(mDefaultVideoWidth, mDefaultVideoHeight);
                videoView.setLayoutParams(layoutParams);
                if (i == 0) {
                    videoView.setX(x);
                    videoView.setY(y);
                } else if (i == 1) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(y);
                } else if (i == 2) {
                    videoView.setX(x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 3) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(mDefaultVideoHeight + y);
                }
                // Each tile is redrawn after it moves.
                videoView.invalidate();
            }
        } else if (childCount == 5) {
            // Three tiles wide, so the origin moves left by 1.5 widths; with the numbers above x =
            // 960 - 480 = 480. The second row holds only two tiles, at columns 0 and 1.
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < getChildCount(); i++) {
                VideoView videoView = (VideoView) getChildAt(i);
                LayoutParams layoutParams = new LayoutParams(mDefaultVideoWidth, mDefaultVideoHeight);
                videoView.setLayoutParams(layoutParams);
                if (i == 0) {
                    videoView.setX(x);
                    videoView.setY(y);
                } else if (i == 1) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(y);
                } else if (i == 2) {
                    videoView.setX(mDefaultVideoWidth * 2 + x);
                    videoView.setY(y);
                } else if (i == 3) {
                    videoView.setX(x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 4) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(mDefaultVideoHeight + y);
                }
                videoView.invalidate();
            }
        } else if (childCount == 6) {
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            // Still two rows, so y centres on two tile heights even with three columns.
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < getChildCount(); i++) {
                VideoView videoView = (VideoView) getChildAt(i);
                LayoutParams layoutParams = new LayoutParams(mDefaultVideoWidth, mDefaultVideoHeight);
                videoView.setLayoutParams(layoutParams);
                if (i == 0) {
                    videoView.setX(x);
                    videoView.setY(y);
                } else if (i == 1) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(y);
                } else if (i == 2) {
                    videoView.setX(mDefaultVideoWidth * 2 + x);
                    videoView.setY(y);
                } else if (i == 3) {
                    videoView.setX(x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 4) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 5) {
                    videoView.setX(mDefaultVideoWidth * 2 + x);
                    videoView.setY(mDefaultVideoHeight + y);
                }
                videoView.invalidate();
            }
        } else if (childCount == 7) {
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            // Three rows, so y also moves up by 1.5 heights; the seventh tile starts a third row
            // at column 0.
            int y = (int) (mScreenHeight / 2 - mDefaultVideoHeight * 1.5);
            for (int i = 0; i < getChildCount(); i++) {
                VideoView videoView = (VideoView) getChildAt(i);
                LayoutParams layoutParams = new LayoutParams(mDefaultVideoWidth, mDefaultVideoHeight);
                videoView.setLayoutParams(layoutParams);
                if (i == 0) {
                    videoView.setX(x);
                    videoView.setY(y);
                } else if (i == 1) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(y);
                } else if (i == 2) {
                    videoView.setX(mDefaultVideoWidth * 2 + x);
                    videoView.setY(y);
                } else if (i == 3) {
                    videoView.setX(x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 4) {
                    videoView.setX(mDefaultVideoWidth + x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 5) {
                    videoView.setX(mDefaultVideoWidth * 2 + x);
                    videoView.setY(mDefaultVideoHeight + y);
                } else if (i == 6) {
                    videoView.setX(x);
                    videoView.setY(mDefaultVideoHeight * 2 + y);
                }
                videoView.invalidate();
            }
        }
    }


    public void addVideoView(View child) {
        // An index of -1 makes addView append the child at the end.
        addVideoView(child, -1);
    }

    public void addVideoView(View child, int index) {
        int childCount = getChildCount();
        LayoutParams layoutParams = new LayoutParams(mDefaultVideoWidth, mDefaultVideoHeight);
        // Up to three tiles are added with no size or position set, so they follow the current
        // gravity and orientation.
        if (childCount < 3) {
            addView(child, index);
        } else if (childCount == 3) {
            // The fourth tile turns the layout into a 2x2 grid: existing tiles go to (i % 2, i /
            // 2), i.e. cells (0,0), (1,0), (0,1), and the new one takes cell (1,1).
            int x = mScreenWidth / 2 - mDefaultVideoWidth;
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                view.setLayoutParams(layoutParams);
                view.setX(mDefaultVideoWidth * (i % 2) + x);
                view.setY(mDefaultVideoHeight * (i / 2) + y);
            }
            addView(child, index, layoutParams);
            child.setX(mDefaultVideoWidth + x);
            child.setY(mDefaultVideoHeight + y);
            child.invalidate();
        } else if (childCount == 4) {
            // The fifth tile switches to three columns: tiles 0 to 2 fill row 0, tile 3 goes to
            // row 1 column 0, and the new tile takes row 1 column 1.
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                view.setLayoutParams(layoutParams);
                if (i <= 2) {
                    view.setX(mDefaultVideoWidth * i + x);
                    view.setY(y);
                } else {
                    view.setX((i - 3) * mDefaultVideoWidth + x);
                    view.setY(mDefaultVideoHeight + y);
                }
            }
            // The new tile is added with the shared default-size params before its X and Y are
            // set.
            addView(child, index, layoutParams);
            child.setX(mDefaultVideoWidth + x);
            child.setY(mDefaultVideoHeight + y);
            child.invalidate();
        } else if (childCount == 5) {
            // Same grid as for four existing tiles, but tile 4 now sits at row 1 column 1, so the
            // sixth tile takes row 1 column 2.
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            int y = mScreenHeight / 2 - mDefaultVideoHeight;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                view.setLayoutParams(layoutParams);
                if (i <= 2) {
                    view.setX(mDefaultVideoWidth * i + x);
                    view.setY(y);
                } else {
                    view.setX((i - 3) * mDefaultVideoWidth + x);
                    view.setY(mDefaultVideoHeight + y);
                }
            }
            addView(child, index, layoutParams);
            child.setX(mDefaultVideoWidth * 2 + x);
            child.setY(mDefaultVideoHeight + y);
            child.invalidate();
        } else if (childCount == 6) {
            int x = (int) (mScreenWidth / 2 - mDefaultVideoWidth * 1.5);
            // The seventh tile needs a third row, so y moves up by 1.5 heights and the new tile
            // takes row 2 column 0. The existing loop places only tiles 0 to 5.
            int y = (int) (mScreenHeight / 2 - mDefaultVideoHeight * 1.5);
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                view.setLayoutParams(layoutParams);
                if (i <= 2) {
                    view.setX(mDefaultVideoWidth * i + x);
                    view.setY(y);
                } else {
                    view.setX((i - 3) * mDefaultVideoWidth + x);
                    view.setY(mDefaultVideoHeight + y);
                }
            }
            addView(child, index, layoutParams);
            child.setX(x);
            child.setY(mDefaultVideoHeight * 2 + y);
            child.invalidate();
        }
        // Runs in every case; with seven or more tiles already present no branch matches, so the
        // child is not added and only this redraw happens.
        invalidate();
    }
}
