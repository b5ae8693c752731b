/*
 * Supplies a ViewPager with one prebuilt ImageView per page, taken by position from the given view
 * list, and loads each page's picture with Picasso from the Banner at the same index. Both lists
 * are held by reference and read by the same position, so they must stay index-aligned. The page
 * count comes only from the view list, and a missing view list yields zero pages.
 */
package com.lannovik.dida.droid.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannovik.dida.droid.util.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <p>Feature: Banner适配器</p>
 */
public class BannerPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<ImageView> viewList = null;
    private ArrayList<Banner> mBannerList = null;

    public BannerPagerAdapter(Context context, ArrayList<ImageView> viewList, ArrayList<Banner> bannerList) {
        this.mContext = context;
        this.viewList = viewList;
        this.mBannerList = bannerList;
    }

    @Override
    public int getCount() {
        return viewList != null ? viewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The ImageView itself is the page key, because instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // An empty or missing view list adds nothing and returns null; any exception while adding
        // or loading is logged, and null is returned.
        if (viewList != null && viewList.size() != 0) {
            try {
                int pageIndex = position;
                ImageView imageView = viewList.get(pageIndex);
                // Index 0 inserts the page view beneath the container's existing children.
                viewGroup.addView(imageView, 0);
                Picasso.with(mContext).load(mBannerList.get(position).getPictureUrl()).into(imageView);
                return imageView;
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (viewList != null) {
            // The size check skips removal when the list no longer reaches this position.
            if (viewList.size() > position) {
                ImageView imageView = viewList.get(position);
                ((ViewPager) container).removeView(imageView);
            }
        }
    }
}
