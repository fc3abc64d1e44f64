/*
 * Turns the teacher's touches on a tile into layout changes. For role 1, onInterceptTouchEvent
 * takes every gesture away from the children. onTouchEvent then feeds the GestureDetector for taps
 * and rewrites the margins or size in the tile's MarginLayoutParams, and when the finger lifts it
 * tells the subclass what changed. For other roles the touch goes to the children as usual and the
 * tile never moves. Subclasses supply the six hooks, and onLayout calls childOnLayout after each
 * layout pass.
 */
package tv.buka.roomSdk.view.room;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.buka.roomSdk.util.RoomUtils;

/**
 * A tile the teacher can drag with one finger and resize with two, inside its parent. After a
 * drag onLayoutMove runs, after a resize onLayoutZoom; a tap gives onLayoutClick. A double tap
 * puts a moved, resized or full tile back into the room layout (resetVideo), on any other tile
 * it gives onLayoutDoubleTap.
 */
public abstract class DragScaleView extends RelativeLayout {

    /**
     * Read on double tap. VideoViewRelativeLayout sets isFull and clears both fields.
     */
    protected boolean isFull;
    protected boolean isZoom;
    /**
     * Value 1 marks a tile placed by hand (VideoViewRelativeLayout.place sets it); a double tap
     * resets such a tile.
     */
    private int myVideoLayoutType;
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the last two-finger event; 0 means no usable baseline yet.
     */
    private float lastDistance;
    private boolean isMoved;
    private boolean isScaled;
    private GestureDetector gestureDetector;

    public DragScaleView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onLayoutClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (myVideoLayoutType == 1 || isFull || isZoom) {
                    resetVideo();
                    // Only a VideoViewRelativeLayout parent lays out its row again, which gives
                    // the reset tile a slot.
                    if (getParent() instanceof VideoViewRelativeLayout) {
                        ((VideoViewRelativeLayout) getParent()).layoutVideo();
                    }
                } else {
                    onLayoutDoubleTap();
                }
                return true;
            }
        });
    }

    public void setMyVideoLayoutType(int myVideoLayoutType) {
        this.myVideoLayoutType = myVideoLayoutType;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        childOnLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For the teacher the tile takes every touch, so children such as the video surface
        // receive none; other roles get false and the children behave normally.
        return RoomUtils.userRole == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging works by changing margins, so without MarginLayoutParams, or for any role other
        // than 1, the default handling applies.
        if (RoomUtils.userRole != 1 || !(getLayoutParams() instanceof MarginLayoutParams)) {
            return super.onTouchEvent(event);
        }
        // Fed every event, so taps and double taps are still recognized while the tile is being
        // dragged.
        gestureDetector.onTouchEvent(event);
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Each gesture starts with no move and no resize, so ACTION_UP reports only what
                // this gesture did.
                isMoved = false;
                isScaled = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline spacing taken when the second finger lands.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    if (lastDistance > 0 && distance > 0) {
                        // Scales the current size by the change in spacing: a tile 200 px wide
                        // with fingers going from 100 to 150 px apart becomes 300 px wide.
                        params.width = (int) (getWidth() * distance / lastDistance);
                        params.height = (int) (getHeight() * distance / lastDistance);
                        isScaled = true;
                        setLayoutParams(params);
                    }
                    // The baseline moves on every event, so each factor is relative to the
                    // previous event, not to the gesture's start.
                    lastDistance = distance;
                } else {
                    // Raw screen coordinates, so the delta is not thrown off by the tile moving
                    // under the finger.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);
                    if (dx != 0 || dy != 0) {
                        ViewGroup parent = (ViewGroup) getParent();
                        // Clamped inside the parent. With the parent 1000 px wide, the tile 300 px
                        // wide, left at 650 and dx +100, the margin is min(750, 700) = 700; it
                        // never goes below 0.
                        params.leftMargin = Math.max(0, Math.min(getLeft() + dx, parent.getWidth() - getWidth()));
                        params.topMargin = Math.max(0, Math.min(getTop() + dy, parent.getHeight() - getHeight()));
                        isMoved = true;
                        setLayoutParams(params);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that both moved and resized reports only the zoom.
                if (isScaled) {
                    onLayoutZoom();
                } else if (isMoved) {
                    onLayoutMove();
                }
                break;
        }
        return true;
    }

    /**
     * Distance between the first two pointers, or 0 with a single pointer, which the move case
     * treats as no baseline.
     */
    private float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    protected abstract void childOnLayout();

    protected abstract void onLayoutMove();

    protected abstract void onLayoutClick();

    protected abstract void onLayoutZoom();

    protected abstract void onLayoutDoubleTap();

    protected abstract void resetVideo();
}
