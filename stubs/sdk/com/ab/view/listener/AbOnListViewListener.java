/*
 * Stand-in for AndBase's AbOnListViewListener: the pull-to-refresh / load-more listener of
 * AbPullListView.
 */
package com.ab.view.listener;

public interface AbOnListViewListener {

    void onRefresh();

    void onLoadMore();
}
