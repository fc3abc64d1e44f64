/* Stand-in for SmartRefreshLayout's RefreshLayout interface (not served by a registry): the members the app calls. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    boolean isRefreshing();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
