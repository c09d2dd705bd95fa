/*
 * Wraps a ListView with a pull-down header and a load-more footer. The constructor inserts a
 * header row whose inner layout starts at height 0, adds a footer row that starts collapsed, and
 * registers the list as its own scroll listener. Touch moves at the top of the list resize the
 * header. On release, a header taller than the threshold switches to refreshing and calls
 * onRefresh, and it stays that way until stopRefresh. Reaching the bottom by dragging or
 * scrolling, or tapping the footer, calls onLoadMore once while loading is enabled, until
 * stopLoadMore or setPullLoadEnable clears the loading flag.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。构造时加上自己的下拉头（第 0 行），所以调用者的数据从
 * position 1 开始；底部是 mFooterView。下拉松手 -> onRefresh；允许加载更多时，点底部行或滑到底
 * -> onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 下拉超过这个高度（dp）松手才刷新 */
    private static final int REFRESH_HEIGHT = 60;

    public XListViewFooter mFooterView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY = -1;
    private int mRefreshHeight;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Threshold in pixels: with a display density of 3, 60 dp becomes 180 px.
        mRefreshHeight = (int) (REFRESH_HEIGHT * getResources().getDisplayMetrics().density);
        // ListView 不按 0 高度量行，所以高度放在里层的 mHeaderContent 上
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderTime.setVisibility(GONE);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // The inner height starts at 0, so the header row takes no space until a pull grows it
        // through setHeaderHeight.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header row never reach the item click listener; it always
        // sits at position 0, and caller rows start at 1.
        addHeaderView(header, null, false);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer row stays in the list even when hidden, so getCount counts it, and the bottom
        // test in onTouchEvent relies on the last position being this row.
        addFooterView(mFooterView, null, false);
        mFooterView.hide();
        // Calls the parent's setter directly, so the list itself receives the scroll state and
        // positions that onScroll needs for load-more.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Also collapses a header left open by a pull that was in progress.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterView.show();
        } else {
            mFooterView.hide();
        }
        // In both cases any pending load is forgotten, so startLoadMore can fire again.
        mFooterView.setLoading(false);
        mLoading = false;
    }

    public void stopRefresh() {
        // The flag is cleared before the height call so that setHeaderHeight rewrites the hint to
        // 下拉刷新; in the other order, 正在刷新... would stay on screen.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setLoading(false);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(VISIBLE);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        // While refreshing, the hint set in onTouchEvent is kept. Otherwise release-to-refresh
        // shows only strictly above the threshold, e.g. 181 px against 180.
        if (!mRefreshing) {
            mHeaderHint.setText(lp.height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // Footer taps, drags and scroll callbacks can all arrive during one load, but onLoadMore
        // runs once until the flag is cleared.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterView.setLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                // Applies only while the header row is on screen, and only if the header is
                // already open or the finger moves down.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // The header grows by the finger's travel divided by 1.8, so a 90 px drag adds
                    // 50 px; upward moves shrink it. Returning true keeps the list from scrolling
                    // while the header is being pulled.
                    setHeaderHeight(height + (int) (deltaY / 1.8f));
                    return true;
                }
                // getCount includes the header and footer, so this fires when the footer row is in
                // view and the finger moves up.
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                // Any other action, release and cancel included, ends the drag and decides between
                // refreshing and snapping back.
                mLastY = -1;
                if (mEnablePullRefresh && !mRefreshing
                        && mHeaderContent.getLayoutParams().height > mRefreshHeight) {
                    mRefreshing = true;
                    mHeaderHint.setText("正在刷新...");
                    // Holds the header open at exactly the threshold while refreshing; the hint
                    // set just above survives because mRefreshing is already true.
                    setHeaderHeight(mRefreshHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    // A pull short of the threshold snaps back; while a refresh runs, the header
                    // keeps its height.
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 只在用户滑动时到底才加载，布局时不算
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Skipped while idle, because onScroll also runs after layout; during a touch scroll
            // or fling, having the last row in view is enough.
            startLoadMore();
        }
    }
}
