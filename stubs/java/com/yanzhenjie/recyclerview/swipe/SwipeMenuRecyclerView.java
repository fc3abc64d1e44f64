/*
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): a RecyclerView whose rows
 * slide left to show the right menu built by a SwipeMenuCreator, and which reports row taps.
 * The menu is drawn in the space the row leaves; only the right menu is shown.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;
    private final int touchSlop;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downY;
    private View touchedRow;
    private boolean tap;
    private boolean dragging;
    private boolean menuTouch;
    /** The row being slid or left open, and its right menu. */
    private View menuRow;
    private SwipeMenu menu;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                tap = true;
                dragging = false;
                touchedRow = findChildViewUnder(x, y);
                // While a menu is open, the gesture either taps one of its items or closes it.
                menuTouch = menuRow != null;
                if (menuTouch) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    tap = false;
                }
                if (menuTouch) {
                    return true;
                }
                if (!dragging && touchedRow != null && Math.abs(x - downX) > touchSlop
                        && Math.abs(x - downX) > Math.abs(y - downY) && buildMenu(touchedRow)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The stub moves the row itself by translationX and paints the menu in
                    // dispatchDraw. The library instead wraps each row in its own menu layout,
                    // where the buttons are real child views.
                    menuRow.setTranslationX(Math.max(-menu.getWidth(), Math.min(0, x - downX)));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (menuTouch) {
                    menuTouch = false;
                    if (!tap || !clickMenu(x, y)) {
                        closeMenu();
                    }
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    // On release the row snaps at once: fully open if it was dragged past half the
                    // menu width, closed otherwise. The library scrolls the menu open or shut with
                    // an animation.
                    if (-menuRow.getTranslationX() > menu.getWidth() / 2f) {
                        menuRow.setTranslationX(-menu.getWidth());
                        invalidate();
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                if (tap && touchedRow != null && itemClickListener != null) {
                    super.dispatchTouchEvent(e);
                    int position = getChildAdapterPosition(touchedRow);
                    if (position != NO_POSITION) {
                        itemClickListener.onItemClick(touchedRow, position);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (menuTouch || dragging) {
                    menuTouch = false;
                    dragging = false;
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean buildMenu(View row) {
        if (menuCreator == null) {
            return false;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        menuCreator.onCreateMenu(left, right, getChildViewHolder(row).getItemViewType());
        if (right.items.isEmpty()) {
            return false;
        }
        menuRow = row;
        menu = right;
        return true;
    }

    private boolean clickMenu(float x, float y) {
        if (y < menuRow.getTop() || y > menuRow.getBottom()) {
            return false;
        }
        float left = menuRow.getRight() + menuRow.getTranslationX();
        for (int i = 0; i < menu.items.size(); i++) {
            int width = menu.items.get(i).width;
            if (x >= left && x < left + width) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(new SwipeMenuBridge(this, RIGHT_DIRECTION,
                            getChildAdapterPosition(menuRow), i));
                }
                return true;
            }
            left += width;
        }
        return false;
    }

    void closeMenu() {
        if (menuRow != null) {
            menuRow.setTranslationX(0);
            menuRow = null;
            menu = null;
            invalidate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        if (child == menuRow) {
            closeMenu();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuRow == null || menuRow.getTranslationX() >= 0) {
            return;
        }
        float left = menuRow.getRight() + menuRow.getTranslationX();
        int top = menuRow.getTop();
        canvas.save();
        canvas.clipRect(left, top, menuRow.getRight(), menuRow.getBottom());
        for (SwipeMenuItem item : menu.items) {
            int bottom = item.height > 0 ? top + item.height : menuRow.getBottom();
            if (item.background != null) {
                item.background.setBounds((int) left, top, (int) left + item.width, bottom);
                item.background.draw(canvas);
            }
            if (item.text != null) {
                textPaint.setColor(item.textColor);
                textPaint.setTextSize(item.textSize * item.scaledDensity);
                canvas.drawText(item.text, left + item.width / 2f,
                        (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            }
            left += item.width;
        }
        canvas.restore();
    }
}
