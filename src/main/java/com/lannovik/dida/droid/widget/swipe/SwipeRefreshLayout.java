/*
 * Pull-to-refresh container that will not start a refresh while any visible scrollable view inside
 * it, at any depth, can still scroll up. canChildScrollUp asks the stock check first and then
 * walks the direct children. canScrollUp recurses through visible view groups until it reaches a
 * view that reports its own scroll state.
 */
package com.lannovik.dida.droid.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 下拉刷新布局。在系统 SwipeRefreshLayout 的基础上，判断“内容能否继续上滑”时
 * 会找到布局里真正滚动的列表（ListView、GridView、ScrollView、WebView 等），
 * 所以列表外面再包一层布局（例如列表加空数据提示）时，列表没滚到顶也不会误触发刷新。
 * 刷新回调用 OnRefreshListener（继承自系统类）。
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // If the stock check already reports upward scroll, the walk below is skipped.
        if (super.canChildScrollUp()) {
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * view 或它里面某个可见的滚动控件还能往上滚时返回 true。
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // A list, scroll view or web view that cannot scroll up ends the search on its branch, so
        // its own contents are never examined.
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
            return false;
        }
        // Other groups are searched depth-first. Invisible and gone children are skipped, so a
        // hidden list halfway through its content does not block a refresh.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }
}
