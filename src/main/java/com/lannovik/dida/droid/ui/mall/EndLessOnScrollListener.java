/*
 * Decides, on every RecyclerView scroll, whether the pull-to-refresh layout may be pulled and
 * whether the next page should be requested. It reads the first visible position from the layout
 * manager and shifts it past the one or two header rows the mall adapter reports. It then compares
 * the list's total with the visible children plus that shifted position. A loading flag and the
 * last seen total keep onLoadMore from firing again until the item count grows; the owner resets
 * that total with setPreviousTotal after a refresh.
 */
package com.lannovik.dida.droid.ui.mall;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = "EndLessOnScrollListener";

    private int visibleItemCount;
    /**
     * True while a page is awaited; it starts true, so no request fires until the first items
     * arrive and push the total past previousTotal.
     */
    private boolean loading = true;
    private int currentPage = 0;
    private int previousTotal = 0;
    SwipeRefreshLayout mSrl;
    RecyclerView recyclerView;
    FragmentMallAdapter adapter;

    public EndLessOnScrollListener(SwipeRefreshLayout srl, FragmentMallAdapter adapter) {
        mSrl = srl;
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions)[0];
        }
        View childView = recyclerView.getChildAt(0);
        int top = childView.getTop();// 获取第一个显示的的item距顶端的距离
        int topEdge = recyclerView.getPaddingTop();
        Logger.d(TAG, "top: " + top + " topEdge: " + topEdge + " recyclerView.SCROLL_STATE_IDLE: " + RecyclerView.SCROLL_STATE_IDLE + " firstVisibleItem:" + firstVisibleItem);
        // Positions count header rows, so the headers are subtracted to index the clothes list;
        // with both headers, position 3 becomes 1.
        if (adapter.haveHeader && adapter.haveHeader1) {
            firstVisibleItem = firstVisibleItem - 2;
        } else if (adapter.haveHeader || adapter.haveHeader1) {
            firstVisibleItem = firstVisibleItem - 1;
        }
        // Refresh is allowed only when the first child sits at or below the top padding and no
        // clothes item is scrolled above it.
        if (top >= topEdge) {
            if (firstVisibleItem <= 0) {
                mSrl.setEnabled(true);
            } else {
                mSrl.setEnabled(false);
            }
        } else {
            mSrl.setEnabled(false);
        }
        visibleItemCount = recyclerView.getChildCount();
        // Growth of the item count means the awaited page has landed, so loading is cleared and
        // the new total is remembered.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        Logger.d(TAG, "totalItemCount: " + totalItemCount + "  " + visibleItemCount + " " + firstVisibleItem);
        // Example: 12 rows in total, 6 children visible and an adjusted first position of 6 give
        // 12 <= 12, so the next page is asked for and loading blocks repeats.
        if (!loading && (totalItemCount <= (visibleItemCount + firstVisibleItem))) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public void setPreviousTotal(int total) {
        previousTotal = total;
    }

    public abstract void onLoadMore(int page);
}
