/*
 * Refresh and load-more callbacks with empty bodies, so a subclass overrides only the events it
 * needs.
 */
package com.ixnera.jishi.widget.tkrefreshlayout;

/**
 * 刷新回调，按需重写
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
