/*
 * Lets a ListView inside an outer ScrollView handle its own touches. During a gesture it keeps
 * asking the outer view not to intercept, and it lifts that request when the gesture ends or the
 * mode is turned off. Nothing happens until setScrollView has been called.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在 UploadScrollview 里的列表。setNotAllowParentScroll(true) 时，触摸期间请求外层的
 * ScrollView 不要拦截事件，列表自己滚动；false 时交还给外层。
 */
public class UploadListView extends ListView {

    private ScrollView mScrollView;
    private boolean mNotAllowParentScroll = false;

    public UploadListView(Context context) {
        super(context);
    }

    public UploadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 外层的滚动视图。
     */
    public void setScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public void setNotAllowParentScroll(boolean notAllow) {
        this.mNotAllowParentScroll = notAllow;
        if (!notAllow && mScrollView != null) {
            // Lifts the hold at once, so the outer view can intercept again without waiting for
            // the current gesture to end.
            mScrollView.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollView != null) {
            int action = ev.getActionMasked();
            // The end of every gesture hands interception back to the outer view, whatever the
            // mode.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else if (mNotAllowParentScroll) {
                // Sent again on each event of the gesture, so the request stays in force for all
                // of it.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // The list's own touch handling always runs; only the outer view's interception changes.
        return super.dispatchTouchEvent(ev);
    }
}
