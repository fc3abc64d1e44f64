/* Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): a tap on a menu item. */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
