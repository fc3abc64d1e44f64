/*
 * Each tag is a plain TextView added as a child. onMeasure and onLayout walk the children in the
 * same order with the same wrap rule, and the same gap between tags and between rows, so the
 * measured size matches where onLayout places them. setListData appends to the existing tags, so
 * replacing them needs cleanTag first. Children marked GONE take no space in either pass.
 */
package tv.buka.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.buka.android.R;
import tv.buka.roomSdk.util.PackageUtil;

/**
 * Lays its children out left to right, wrapping onto a new line when a row is full. setListData
 * fills it with one tappable tag per text (the search history).
 */
public class FlowLayouts extends ViewGroup {

    public interface OnTagClickListener {
        void TagClick(String text);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * An 8dp gap converted to pixels once, used both horizontally and vertically.
     */
    private final int spacing;

    public FlowLayouts(Context context) {
        this(context, null);
    }

    public FlowLayouts(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = PackageUtil.dip2px(context, 8);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void cleanTag() {
        removeAllViews();
    }

    public void setListData(List<String> data) {
        // padH is also the corner radius of each tag's background.
        int padH = PackageUtil.dip2px(getContext(), 12);
        int padV = PackageUtil.dip2px(getContext(), 5);
        for (final String text : data) {
            TextView tag = new TextView(getContext());
            tag.setText(text);
            tag.setTextColor(getResources().getColor(R.color.standardTextColor));
            tag.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(getResources().getColor(R.color.defaultBgColor));
            bg.setCornerRadius(padH);
            tag.setBackground(bg);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the tags are
                    // built.
                    if (onTagClickListener != null) {
                        onTagClickListener.TagClick(text);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no row limit, so every child stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check keeps a child wider than the row from leaving an empty row before
            // it; it sits alone and overflows.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // x carries a trailing gap after each child, which the width subtracts. Example: tags
            // 50 and 60 px with a 16 px gap give x = 66 and then 142, and width 126.
            x += w + spacing;
            width = Math.max(width, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row's height is added after the loop, with no gap below it.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measured from this view's own left edge, since child.layout takes coordinates relative
        // to the parent.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same wrap rule as onMeasure, offset by the left padding that x starts
            // from.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
