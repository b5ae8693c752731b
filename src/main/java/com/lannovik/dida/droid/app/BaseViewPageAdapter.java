/*
 * Builds pager pages as plain views. instantiateItem creates a page with getItemView and adds it
 * to the container, destroyItem removes it, and the view itself is the key that isViewFromObject
 * compares.
 */
package com.lannovik.dida.droid.app;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 适配器的基类：每个数据项一页，页面由子类的 getItemView 生成。
 *
 * @param <T> 每页对应的数据类型
 */
public abstract class BaseViewPageAdapter<T> extends PagerAdapter {

    private final Activity mActivity;
    /**
     * Holds copies of the constructor list's elements, so later changes to the caller's list do
     * not alter the page count.
     */
    protected List<T> mList = new ArrayList<T>();

    public BaseViewPageAdapter(Activity activity, List<T> list) {
        this.mActivity = activity;
        if (list != null) {
            mList.addAll(list);
        }
    }

    /**
     * 为一个数据项生成页面视图。
     */
    protected abstract View getItemView(T item);

    public Activity getActivity() {
        return mActivity;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built every time a page is instantiated; views are never reused across
        // pages.
        View view = getItemView(mList.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
