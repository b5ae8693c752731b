/*
 * Serves prebuilt image views to a ViewPager by position and loads each view's picture from the
 * banner at the same index when the page is instantiated. The page count comes from the view list
 * alone, and each view is its own page key.
 */
package com.lannovik.dida.droid.ui.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.Logger;

import java.util.ArrayList;

/**
 * 轮播图适配器类
 */
public class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<SimpleDraweeView> viewList = null;// 页面列表
    private ArrayList<Banner> mBannerList = null;

    public BannerPagerAdapter(Context ctx, ArrayList<SimpleDraweeView> list, ArrayList<Banner> bannerList){
        viewList = list;
        mBannerList = bannerList;
    }

    @Override
    public int getCount() {
        // The banner list must be at least as long as the view list, or instantiateItem fails for
        // the extra positions.
        return viewList != null ? viewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so the view and its key are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(null == viewList || viewList.size() == 0){
            return null;
        }
        try {
            SimpleDraweeView view = viewList.get(position);
            container.addView(view, 0);
            // The image is reloaded every time the page is instantiated. Any exception, such as an
            // index missing from mBannerList, is logged, and null is returned.
            ImageLoader.getInstance().display(view, mBannerList.get(position).getPictureUrl());
            return view;
        } catch (Exception e){
            Logger.i(e.getMessage());
        }
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Positions outside the view list are ignored.
        if(null == viewList || viewList.size() <= position){
            return;
        }
        SimpleDraweeView view = viewList.get(position);
        ((ViewPager) container).removeView(view);
    }
}
