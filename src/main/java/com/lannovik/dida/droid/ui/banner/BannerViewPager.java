/*
 * Extends ViewPager with a timed auto-advance and with touch handling that works alongside an
 * enclosing SwipeRefreshLayout. A message posted to AutoScrollHandler calls autoScroll, which
 * moves to the next page, wrapping to the first, and then posts the next message, so one pending
 * message drives the loop. A touch pauses the loop on down and restarts it on up or cancel, and
 * the direction of the drag decides whether the refresh layout may take the touch. Page animations
 * use CustomScroller, swapped in by reflection at construction, so each scroll lasts mDuration.
 */
package com.lannovik.dida.droid.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.lang.reflect.Field;

/**
 *
 * 功能描述：
 * 支持自动滚动功能的ViewPager
 *
 */
public class BannerViewPager extends ViewPager{

    /**
     * Installed into ViewPager's private scroller field by setViewPagerScroller; stays null if
     * that reflection fails.
     */
    private CustomScroller scroller;

    /**判断是否正在被触摸中*/
    private boolean isTouched = false;

    /**自动滚动时间,毫秒*/
    private long autoScrollInterval = 5000;

    /**滚动动画时长,毫秒*/
    private int mDuration = 750;

    /**标记是否可以自动滚动，如果为false,将不滚动*/
    private boolean isAutoScrollable = false;

    /**
     * Message code for the auto-scroll loop; the handler ignores any other code.
     */
    private static final int HANDLE_AUTO_SCROLL = 0x1001;

    /**
     * Touch-down coordinates, compared with each move to tell a horizontal drag from a vertical
     * one.
     */
    private float downX;
    private float downY;
    /**
     * Nearest SwipeRefreshLayout ancestor; whenever it is non-null it is one, which the casts
     * below rely on.
     */
    private ViewParent viewParent;
    /**
     * Created along with the view, so its messages run on the thread that constructed the pager.
     */
    private AutoScrollHandler mHandler = new AutoScrollHandler(this);


    public BannerViewPager(Context context){
        super(context);
        init(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        setViewPagerScroller();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){

        // 向上查找最近的SwipeRefreshLayout，找不到时为null
        if(viewParent == null){
            // The direct parent is kept if it is the refresh layout; otherwise the loop climbs
            // until it finds one or runs out of parents and leaves null, in which case the search
            // runs again on the next event.
            viewParent = getParent();
            if(viewParent != null && viewParent instanceof SwipeRefreshLayout){

            }else{
                while (true) {
                    if(viewParent == null){
                        break;
                    }
                    viewParent = viewParent.getParent();
                    if(viewParent != null && viewParent instanceof SwipeRefreshLayout){
                        break;
                    }
                }
            }
        }

        int action = ev.getAction();
        // Pausing on down and resuming on up or cancel keeps the page from advancing under a
        // finger; resuming restarts the full interval and does nothing unless startAutoScroll has
        // enabled the loop.
        if(action == MotionEvent.ACTION_DOWN){
            isTouched = true;
            stopAutoScrollInternal();
        }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            isTouched = false;
            startAutoScrollInternal();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = getSecureX(ev);
                downY = getSecureY(ev);
                // Claims the gesture from the start and disables pull-to-refresh until the finger
                // lifts or a move turns mostly vertical.
                if(viewParent != null){
                    viewParent.requestDisallowInterceptTouchEvent(true);
                    this.requestFocus();
                    ((SwipeRefreshLayout)viewParent).setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(viewParent != null){
                    viewParent.requestDisallowInterceptTouchEvent(false);
                    ((SwipeRefreshLayout)viewParent).setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x1 = getSecureX(ev);
                float y1 = getSecureY(ev);
                if (viewParent != null) {
                    // The dominant axis since touch-down decides who owns the gesture: from a down
                    // at (100, 200), a move to (140, 210) gives 40 > 10 and the pager keeps it,
                    // while (105, 260) gives 5 < 60 and hands it back to the refresh layout.
                    if (Math.abs(x1 - downX) > Math.abs(y1 - downY)) {
                        viewParent.requestDisallowInterceptTouchEvent(true);
                        ((SwipeRefreshLayout)viewParent).setEnabled(false);
                    } else {
                        viewParent.requestDisallowInterceptTouchEvent(false);
                        ((SwipeRefreshLayout)viewParent).setEnabled(true);
                    }
                }
                break;
            default:
                break;
        }

        boolean result = false;
        // Any throwable from the normal dispatch is logged and the event is reported as not
        // handled.
        try{
            result = super.dispatchTouchEvent(ev);
        }catch (Throwable error){
            Logger.e(String.valueOf(error.getMessage()));
        }
        return result;
    }

    /**
     * 设置自动滚动间隔
     *
     * @param autoScrollIntervalByMillis
     */
    public void setAutoScrollInterval(long autoScrollIntervalByMillis){

        // Takes effect the next time a message is posted; a message already pending keeps its old
        // delay.
        this.autoScrollInterval = autoScrollIntervalByMillis;
    }

    /**
     * 设置滚动时长
     * @param scrollDuration
     */
    public void setScrollDuration(int scrollDuration){

        // CustomScroller reads this at each scroll start, so the new value applies from the next
        // page change.
        this.mDuration = scrollDuration;
    }

    /**
     * 自动滚动
     */
    public void startAutoScroll(){

        isAutoScrollable = true;
        startAutoScrollInternal();
    }

    private void startAutoScrollInternal(){

        // Removing the pending message first leaves at most one in the queue, so repeated starts
        // reset the countdown rather than stacking.
        if(isAutoScrollable){
            stopAutoScrollInternal();
            mHandler.sendEmptyMessageDelayed(HANDLE_AUTO_SCROLL, autoScrollInterval);
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll(){

        isAutoScrollable = false;
        stopAutoScrollInternal();
    }

    private void stopAutoScrollInternal(){

        // Cancels only the pending message and leaves isAutoScrollable as it is, so a later
        // internal start can resume.
        mHandler.removeMessages(HANDLE_AUTO_SCROLL);
    }

    /**
     *
     * 功能描述：触发viewPager滚动
     *
     */
    private void autoScroll(){

        // The loop ends here without reposting if the adapter is missing, has one page or fewer,
        // or scrolling was stopped.
        if(getAdapter() != null && getAdapter().getCount() > 1 && isAutoScrollable){
            int currentItem = getCurrentItem();
            int totalCount = getAdapter().getCount();
            // With 5 pages, item 2 goes to 3 and item 4 wraps to 0.
            int nextItem = (currentItem >= 0 && currentItem < totalCount - 1) ? currentItem + 1 : 0;
            setCurrentItem(nextItem);
            mHandler.sendEmptyMessageDelayed(HANDLE_AUTO_SCROLL, autoScrollInterval);
        }
    }

    /**
     * 判断viewPager是否在被触摸
     *
     * @return
     */
    public boolean isTouched(){return isTouched;}

    /**
     *
     * 功能描述：修改ViewPager的移动动画
     *
     */
    private void setViewPagerScroller(){

        try{

            // Replaces ViewPager's private scroller with one that reuses its static interpolator
            // but fixes the duration; on any exception the stack trace is printed and the stock
            // scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new CustomScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 功能描述： 自定义滚动类
     *
     */
    class CustomScroller extends Scroller{

        public CustomScroller(Context context){
            super(context);
        }

        public CustomScroller(Context context, Interpolator interpolator){
            super(context, interpolator);
        }

        /**
         * Routes through the five-argument overload so both entry points share one duration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy){
            startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration){
            // The requested duration is ignored and mDuration, read from the enclosing pager at
            // this moment, is used instead.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    private static class AutoScrollHandler extends Handler {

        private BannerViewPager viewPager;

        public AutoScrollHandler(BannerViewPager viewPager){

            this.viewPager = viewPager;
        }

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case HANDLE_AUTO_SCROLL:
                    viewPager.autoScroll();
                    break;
            }
        }
    }

    private float getSecureX(MotionEvent event){

        // Falls back to 0, after logging the message, when reading the coordinate throws;
        // getSecureY does the same for Y.
        float x = 0;
        try {
            x = event.getX();
        } catch (Throwable e) {
            Logger.e(String.valueOf(e.getMessage()));
        }
        return x;
    }

    private float getSecureY(MotionEvent event){

        float y = 0;
        try {
            y = event.getY();
        } catch (Throwable e) {
            Logger.e(String.valueOf(e.getMessage()));
        }
        return y;
    }
}
