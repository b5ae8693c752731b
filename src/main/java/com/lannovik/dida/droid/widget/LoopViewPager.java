/*
 * Makes a ViewPager wrap around by wrapping the caller's adapter in LoopAdapter, which reports the
 * real page count times LOOP_ROUNDS. The pager starts in the middle round, so the user can swipe a
 * long way in either direction. Every position sent out, through getCurrentItem and the
 * page-change callbacks, is reduced modulo the real count, and setCurrentItem turns a real index
 * back into a nearby virtual position. mSilent mutes callbacks while the view moves itself, both
 * in setAdapter and when the real adapter's page count changes.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以循环滑动的 ViewPager：最后一页之后接着第一页，第一页之前是最后一页。
 * 调用方照常使用自己的 PagerAdapter 和页码（0 到 getCount()-1）：
 * setAdapter 时包一层循环适配器，页面回调、setCurrentItem(int) 和 getCurrentItem()
 * 用的都是真实页码。只有一页时不循环。
 */
public class LoopViewPager extends ViewPager {

    /** 循环适配器把真实页重复这么多轮，起始位置在中间 */
    private static final int LOOP_ROUNDS = 1000;

    /**
     * Null when no adapter is set; replaced on every setAdapter after the old one's observer is
     * detached.
     */
    private LoopAdapter mLoopAdapter;
    /**
     * Maps each listener the caller added to the wrapper that was actually registered, so
     * removeOnPageChangeListener can find that wrapper.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> mListeners =
            new HashMap<OnPageChangeListener, OnPageChangeListener>();
    /** 内部调整位置时不通知调用方 */
    private boolean mSilent = false;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mLoopAdapter != null) {
            // Unregisters from the previous real adapter, so its data changes no longer move this
            // pager.
            mLoopAdapter.detach();
        }
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        // Setting the adapter and jumping to the middle both fire page callbacks with virtual
        // positions; muting them keeps this setup from reaching callers.
        mSilent = true;
        try {
            super.setAdapter(mLoopAdapter);
            moveToMiddle(0);
        } finally {
            // Inside finally, so the flag is cleared even if setting the adapter throws.
            mSilent = false;
        }
    }

    /**
     * 返回调用方给的原始适配器。
     */
    public PagerAdapter getRealAdapter() {
        return mLoopAdapter == null ? null : mLoopAdapter.mRealAdapter;
    }

    /**
     * 切换到真实页码 item，沿最近的方向平滑滚动。
     */
    @Override
    public void setCurrentItem(int item) {
        if (mLoopAdapter == null || !mLoopAdapter.isLooping()) {
            super.setCurrentItem(item);
            return;
        }
        int realCount = mLoopAdapter.getRealCount();
        int current = super.getCurrentItem();
        // With 3 pages at virtual 1502, currentReal is 2; the diff to page 0 is -2, which is below
        // -1 (-3/2 in integer division), so it becomes +1 and the pager scrolls one page forward
        // to 1503.
        int currentReal = current % realCount;
        int diff = item - currentReal;
        // 取绕圈更近的方向，例如 5 页时从第 4 页到第 0 页向后走 1 页
        if (diff > realCount / 2) {
            diff -= realCount;
        } else if (diff < -realCount / 2) {
            diff += realCount;
        }
        super.setCurrentItem(current + diff, true);
    }

    /**
     * 当前的真实页码。
     */
    @Override
    public int getCurrentItem() {
        int current = super.getCurrentItem();
        if (mLoopAdapter == null || !mLoopAdapter.isLooping()) {
            return current;
        }
        // For example, virtual 1502 with 3 pages reports page 2.
        return current % mLoopAdapter.getRealCount();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // This single-listener slot is replaced rather than removed by listener, so its wrapper is
        // not recorded in mListeners.
        super.setOnPageChangeListener(listener == null ? null : new RealPositionListener(listener));
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = new RealPositionListener(listener);
        mListeners.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = mListeners.remove(listener);
        // Falls back to the given listener when no wrapper was recorded for it.
        super.removeOnPageChangeListener(wrapper != null ? wrapper : listener);
    }

    /** 不通知地跳到中间一轮里真实页码为 realItem 的位置 */
    private void moveToMiddle(int realItem) {
        if (mLoopAdapter != null && mLoopAdapter.isLooping()) {
            int realCount = mLoopAdapter.getRealCount();
            // With 4 pages and 1000 rounds, realItem 1 maps to 4*500+1 = 2001; the modulo keeps an
            // out-of-range realItem inside one round.
            super.setCurrentItem(realCount * (LOOP_ROUNDS / 2) + realItem % realCount, false);
        }
    }

    private int toRealPosition(int position) {
        if (mLoopAdapter == null || !mLoopAdapter.isLooping()) {
            return position;
        }
        return position % mLoopAdapter.getRealCount();
    }

    /**
     * 把页面回调里的位置换成真实页码。
     */
    private class RealPositionListener implements OnPageChangeListener {
        private final OnPageChangeListener mListener;

        RealPositionListener(OnPageChangeListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every callback is dropped while mSilent is set, so repositioning done by the view
            // itself never reaches listeners.
            if (!mSilent) {
                mListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!mSilent) {
                mListener.onPageSelected(toRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!mSilent) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * 把真实适配器的页重复 LOOP_ROUNDS 轮；页面的创建与销毁交给真实适配器，位置取模。
     */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter mRealAdapter;
        /**
         * The real page count at the last notifyDataSetChanged; the observer compares it with the
         * new count to detect added or removed pages.
         */
        private int mLastRealCount;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                int oldCount = mLastRealCount;
                // Passes the change on to the pager and refreshes mLastRealCount; oldCount is read
                // first because this call overwrites it.
                notifyDataSetChanged();
                // 页数变化后回到中间一轮，保持当前真实页码
                if (oldCount != mLastRealCount) {
                    mSilent = true;
                    try {
                        // Uses the count from before the change to recover the page that was
                        // showing: virtual 2002 with 4 old pages is page 2, which is then centred
                        // again in the new layout. If the new count is 1 or less, moveToMiddle
                        // does nothing.
                        moveToMiddle(oldCount > 0 ? LoopViewPager.super.getCurrentItem() % oldCount : 0);
                    } finally {
                        mSilent = false;
                    }
                }
            }
        };

        LoopAdapter(PagerAdapter realAdapter) {
            this.mRealAdapter = realAdapter;
            this.mLastRealCount = realAdapter.getCount();
            // Stays registered for the life of this wrapper; detach must be called when the
            // wrapper is replaced.
            realAdapter.registerDataSetObserver(mObserver);
        }

        void detach() {
            mRealAdapter.unregisterDataSetObserver(mObserver);
        }

        int getRealCount() {
            return mRealAdapter.getCount();
        }

        boolean isLooping() {
            return getRealCount() > 1;
        }

        private int real(int position) {
            int count = getRealCount();
            // Avoids division by zero when the real adapter is empty.
            return count > 0 ? position % count : 0;
        }

        @Override
        public void notifyDataSetChanged() {
            mLastRealCount = getRealCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            // A single page, or none, is passed through unchanged, so the pager cannot be swiped
            // past it.
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter only sees indexes from 0 to count-1, so many virtual positions ask
            // it for the same real page.
            return mRealAdapter.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mRealAdapter.setPrimaryItem(container, real(position), object);
        }

        /**
         * 数据变化后全部页面重建，避免同一真实页在不同轮次里对不上。
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mRealAdapter.getPageTitle(real(position));
        }

        @Override
        public float getPageWidth(int position) {
            return mRealAdapter.getPageWidth(real(position));
        }

        @Override
        public Parcelable saveState() {
            // Saving and restoring are left entirely to the real adapter; the wrapper adds no
            // state of its own.
            return mRealAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mRealAdapter.restoreState(state, loader);
        }
    }
}
