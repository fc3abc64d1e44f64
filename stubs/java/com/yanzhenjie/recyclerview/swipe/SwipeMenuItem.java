/* Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): one menu button, drawn by SwipeMenuRecyclerView. */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    final float scaledDensity;
    Drawable background;
    int width;
    int height;
    String text;
    int textSize;
    int textColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** A size in px, or ViewGroup.LayoutParams.MATCH_PARENT for the row height. */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
