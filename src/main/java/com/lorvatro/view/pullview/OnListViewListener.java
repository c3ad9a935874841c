/*
 * Declares two no-argument callbacks, onRefresh and onLoadMore, returning nothing.
 */
package com.lorvatro.view.pullview;

/**
 * 列表刷新与加载更多监听
 */
public interface OnListViewListener {
	void onRefresh();
	void onLoadMore();
}
