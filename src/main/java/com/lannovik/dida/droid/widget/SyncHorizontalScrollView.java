/*
 * Copies this HorizontalScrollView's horizontal offset onto another view whenever it scrolls;
 * linking two instances to each other keeps a header and body aligned.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时让另一个视图同步滚到相同位置（统计表的表头与数据区联动）。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private View mSyncView;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置跟随滚动的视图，通常是另一个 SyncHorizontalScrollView。
     */
    public void setScrollView(View view) {
        this.mSyncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 对方已经在同一位置时不再设置，避免两边来回触发
        if (mSyncView != null && mSyncView.getScrollX() != l) {
            // Only the horizontal offset is copied; the other view keeps its own vertical
            // position.
            mSyncView.scrollTo(l, mSyncView.getScrollY());
        }
    }
}
