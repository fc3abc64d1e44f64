/*
 * Places movable whiteboard windows (MoveWhiteWebview) on the screen and keeps the latest one in
 * foundMoveWhiteWebview, which the other methods act on. A window is either centered at a default
 * size or placed from coordinates given against a sender's own width and height and scaled to this
 * screen. The pen, wipe and edit methods call JavaScript functions in that window's page, and each
 * does nothing when no window is current.
 */
package tv.buka.roomSdk.view.multiple;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.DocHandleBean;
import tv.buka.roomSdk.entity.MultipleDocMoveBean;
import tv.buka.roomSdk.entity.SnapshotBigBean;
import tv.buka.roomSdk.util.UIUtil;

public class MoveWhiteRelativeLayout extends RelativeLayout {

    private Context mContext;
    public MoveWhiteWebview foundMoveWhiteWebview;
    private int screenWidth;
    private int screenHeight;
    private int defaultWidth;
    private int defaultHeight;
    private int titleHeight;

    public MoveWhiteRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public MoveWhiteRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * The default window is 1200/1920 of the screen width at a 16:9 ratio; on a 1280 px wide
     * screen that is 800 by 450 px.
     */
    private void init() {
        screenWidth = UIUtil.getWidthAndHeightToSize(mContext)[0];
        screenHeight = UIUtil.getWidthAndHeightToSize(mContext)[1];
        defaultWidth = screenWidth * 1200 / 1920;
        defaultHeight = defaultWidth * 9 / 16;
        titleHeight = (int) mContext.getResources().getDimension(R.dimen.doc_title);
    }

    /**
     * Removes every child and clears the current window, so the null-checked calls do nothing
     * until a new window is added.
     */
    public void closeMoveWhite() {
        removeAllViews();
        foundMoveWhiteWebview = null;
    }

    public void addMoveWhite(MoveWebviewBean moveWebviewBean) {
        MoveWhiteWebview moveWhiteWebview = new MoveWhiteWebview(mContext, moveWebviewBean);
        int w = defaultWidth;
        // The title bar height is added on top of the 16:9 content area, and the whole window is
        // centered on both axes.
        int h = defaultHeight + titleHeight;
        int leftMargin = (screenWidth - defaultWidth) / 2;
        int topMargin = (screenHeight - h) / 2;
        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        moveWhiteWebview.setLayoutParams(layoutParams);
        addView(moveWhiteWebview, layoutParams);
        moveWebviewBean.setMoveWhiteWebview(moveWhiteWebview);
        foundMoveWhiteWebview = moveWhiteWebview;
    }

    public void recoverMoveWhite(SnapshotBigBean snapshotBigBean, MoveWebviewBean moveWebviewBean) {
        MultipleDocMoveBean multipleDocMoveBean = snapshotBigBean.getMultipleDocMoveBean();
        MoveWhiteWebview moveWhiteWebview = new MoveWhiteWebview(mContext, moveWebviewBean);
        // Stored sizes and positions are measured against the sender's PWidth and PHeight and
        // rescaled here. For example, a width of 960 with PWidth 1920 on a 1280 px screen gives
        // 640 px. Both PWidth and PHeight must be nonzero, because integer division by zero
        // throws.
        int w = screenWidth * multipleDocMoveBean.getWidth() / multipleDocMoveBean.getPWidth();
        int h = screenHeight * multipleDocMoveBean.getHeight() / multipleDocMoveBean.getPHeight() + titleHeight;
        int leftMargin = screenWidth * multipleDocMoveBean.getX() / multipleDocMoveBean.getPWidth();
        // The title bar is added to the height and subtracted from the top margin, so the content
        // area, not the title, lands at the stored position.
        int topMargin = screenHeight * multipleDocMoveBean.getY() / multipleDocMoveBean.getPHeight() - titleHeight;
        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        moveWhiteWebview.setLayoutParams(layoutParams);
        addView(moveWhiteWebview, layoutParams);
        moveWebviewBean.setMoveWhiteWebview(moveWhiteWebview);
        foundMoveWhiteWebview = moveWhiteWebview;
    }

    /**
     * Applies the same scaling as recoverMoveWhite to the current window. A window must have been
     * added first, because foundMoveWhiteWebview is used here without a null check.
     */
    public void changeMoveWhiteSize(DocHandleBean bean) {
        int w = screenWidth * bean.getWidth() / bean.getPWidth();
        int h = screenHeight * bean.getHeight() / bean.getPHeight() + titleHeight;
        int leftMargin = screenWidth * bean.getX() / bean.getPWidth();
        int topMargin = screenHeight * bean.getY() / bean.getPHeight() - titleHeight;
        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        foundMoveWhiteWebview.setLayoutParams(layoutParams);
    }

    public void hideMoveWhite(boolean isHide) {
        if (isHide) {
            if (foundMoveWhiteWebview != null) {
                foundMoveWhiteWebview.setVisibility(GONE);
            }
        } else {
            if (foundMoveWhiteWebview != null) {
                foundMoveWhiteWebview.setVisibility(VISIBLE);
            }
        }
    }

    public void auth() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.setAuth();
        }
    }

    public void authCancle() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.cancleAuth();
        }
    }

    public void onSelfConnect() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.loadSnap();
        }
    }

    /**
     * Selects the pen tool in the page with a line width of 1.
     */
    public void openPen() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.webView.loadUrl("javascript:bukaPen()");
            foundMoveWhiteWebview.webView.loadUrl("javascript:bukaLineWidth(1)");
        }
    }

    public void closePen() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.webView.loadUrl("javascript:bukaClose()");
        }
    }

    public void openWipe() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.webView.loadUrl("javascript:bukaWipe()");
        }
    }

    public void openEdit() {
        if (foundMoveWhiteWebview != null) {
            foundMoveWhiteWebview.webView.loadUrl("javascript:bukaEdit()");
        }
    }

}
