/* Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): a divider line below each row but the last. */
package com.yanzhenjie.recyclerview.swipe.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int width;
    private final int height;

    /** width and height in px; a negative width spans the whole row; the line is centred. */
    public DefaultItemDecoration(int color, int width, int height) {
        paint.setColor(color);
        this.width = width;
        this.height = height;
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a gap below each row is reserved here, whatever the layout manager. The library's
        // decoration also reserves and draws dividers between grid columns.
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            int left = child.getLeft();
            int right = child.getRight();
            if (width >= 0 && width < child.getWidth()) {
                left += (child.getWidth() - width) / 2;
                right = left + width;
            }
            c.drawRect(left, child.getBottom(), right, child.getBottom() + height, paint);
        }
    }
}
