/* Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): which menu item of which row was tapped. */
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView recyclerView;
    private final int direction;
    private final int adapterPosition;
    private final int position;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView, int direction, int adapterPosition, int position) {
        this.recyclerView = recyclerView;
        this.direction = direction;
        this.adapterPosition = adapterPosition;
        this.position = position;
    }

    public void closeMenu() {
        recyclerView.closeMenu();
    }

    /** SwipeMenuRecyclerView.RIGHT_DIRECTION (-1) for the right menu. */
    public int getDirection() {
        return direction;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** Index of the item in its menu. */
    public int getPosition() {
        return position;
    }
}
