/*
 * Adds load-more paging to a ListView by noticing when scrolling stops with the last row on
 * screen. onScroll records the end of the visible range and the total count; onScrollStateChanged
 * checks these when the list goes idle and calls startLoad. startLoad shows the footer spinner and
 * fires onLoad, except when a load is already running, everything is loaded or there are no data
 * rows. The view acts as its own scroll listener and forwards every event to the listener the
 * caller sets.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上拉加载更多的 ListView：用户把列表滚到底部停下时显示底部的“正在加载”，
 * 并回调 onLoadListerner.onLoad()；数据回来后调用 loadComplete(isAllLoaded)。
 * isAllLoaded 为 true 表示已经没有更多，之后不再回调，直到再次 loadComplete(false)。
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface onLoadListerner {
        void onLoad();
    }

    private onLoadListerner mLoadListener;
    private OnScrollListener mUserScrollListener;

    private LinearLayout mFooter;
    private View mFooterContent;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;

    /**
     * Stops onLoad from firing again while a load is still out; only loadComplete clears it.
     */
    private boolean isLoading = false;
    private boolean isAllLoaded = false;
    /**
     * One past the last visible position: first 10 with 5 visible gives 15, and 15 equal to the
     * total means the last row, the footer, is on screen.
     */
    private int mLastVisibleItem;
    private int mTotalItemCount;

    public LoadListView(Context context) {
        super(context);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 12dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterText = new TextView(context);
        mFooterText.setText("正在加载...");
        mFooterText.setPadding(padding / 2, 0, 0, 0);
        content.addView(mFooterProgress);
        content.addView(mFooterText);
        mFooterContent = content;

        // The wrapper stays in the list for good; hiding only its inner content collapses the
        // footer to zero height without removing the footer view.
        mFooter = new LinearLayout(context);
        mFooter.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent.setVisibility(View.GONE);
        // isSelectable is false, so the footer row cannot be clicked or selected.
        addFooterView(mFooter, null, false);

        // Calls super because this class overrides setOnScrollListener to store the caller's
        // listener instead.
        super.setOnScrollListener(this);
    }

    public void setOnLoadListener(onLoadListerner listener) {
        this.mLoadListener = listener;
    }

    /**
     * 调用方自己的滚动监听也会收到回调。
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored separately, so the internal listener registered in init is never replaced.
        this.mUserScrollListener = listener;
    }

    /**
     * 一次加载结束（成功或失败都要调用）。isAllLoaded 为 true 时不再加载更多。
     */
    public void loadComplete(boolean isAllLoaded) {
        this.isLoading = false;
        this.isAllLoaded = isAllLoaded;
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
        if (mUserScrollListener != null) {
            mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when scrolling ends; the total includes the footer row, so it is the footer
        // coming into view that triggers a load.
        if (scrollState == SCROLL_STATE_IDLE && mLastVisibleItem >= mTotalItemCount) {
            startLoad();
        }
        if (mUserScrollListener != null) {
            mUserScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void startLoad() {
        // Header and footer rows are subtracted: an adapter count of 1 with one footer gives 0
        // data rows, so an empty list never loads.
        int dataCount = getAdapter() == null ? 0
                : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (isLoading || isAllLoaded || mLoadListener == null || dataCount <= 0) {
            return;
        }
        isLoading = true;
        mFooterContent.setVisibility(View.VISIBLE);
        mLoadListener.onLoad();
    }
}
