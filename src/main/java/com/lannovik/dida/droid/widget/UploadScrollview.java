/*
 * Vertical scroll container whose touch interception can be switched off so the nested lists get
 * the gestures, and which forwards every scroll-position change to one registered listener. The
 * page sets the listener and flips the flag, and both are plain fields read during touch dispatch
 * and scrolling.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 我的视频页外层的 ScrollView，里面上下放着“上传中”和“已上传”两个 UploadListView。
 * setAllowChildViewScroll(true) 时不拦截触摸，让里面的列表自己滚动；false 时由它自己滚动。
 * 滚动位置变化时通知 ScrollViewListener，页面据此决定交给哪个列表。
 */
public class UploadScrollview extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener mScrollViewListener;
    private boolean mAllowChildViewScroll = false;

    public UploadScrollview(Context context) {
        super(context);
    }

    public UploadScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.mScrollViewListener = listener;
    }

    public void setAllowChildViewScroll(boolean allow) {
        this.mAllowChildViewScroll = allow;
    }

    public boolean isAllowChildViewScroll() {
        return mAllowChildViewScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is true no gesture is ever intercepted from a child. Otherwise the stock
        // ScrollView decides, and it takes over once it detects a vertical drag.
        if (mAllowChildViewScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Super runs first so the view's scroll state is already updated when the listener reads x
        // and y. A null listener simply skips the notification.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
