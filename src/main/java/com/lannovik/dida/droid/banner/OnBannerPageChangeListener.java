/*
 * Keeps a looping banner pager and its row of indicator dots in step. The view list is treated as
 * the banners with one wrap-around copy at each end. When scrolling settles on either end page,
 * the pager jumps without animation to the matching real page. On selection, the pager position is
 * mapped back to a dot index, and only that dot is drawn as checked.
 */
package com.lannovik.dida.droid.banner;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.Logger;

import java.util.ArrayList;

/**
 * <p>Feature: Banner页面改变监听器</p>
 */
public class OnBannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private BannerViewPager viewPager;
    private LinearLayout indicatorContainer = null;
    private ArrayList<Banner> bannerList = null;
    private ArrayList<ImageView> bannerViewList = null;


    public OnBannerPageChangeListener(BannerViewPager viewPager, LinearLayout indicatorContainer, ArrayList<ImageView> viewList, ArrayList<Banner> bannerList) {
        this.viewPager = viewPager;
        this.indicatorContainer = indicatorContainer;
        this.bannerViewList = viewList;
        this.bannerList = bannerList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With one view or none, there is nothing to loop, so no jump is made.
        if (bannerViewList != null && bannerViewList.size() > 1) {
            try {
                // Jump silently between the wrap-around copies at both ends
                if (position == bannerViewList.size() - 1 && positionOffset == 0) {
                    // A zero offset means the scroll has settled exactly on the page. For example,
                    // with five views, settling on index 4 jumps to index 1, and settling on index
                    // 0 jumps to index 3.
                    viewPager.setCurrentItem(1, false);
                } else if (position == 0 && positionOffset == 0) {
                    viewPager.setCurrentItem(bannerViewList.size() - 2, false);
                }
            } catch (Exception e) {
                Logger.e("Banner", "banner onPageScrolled crash:" + e);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both lists must hold more than one item; otherwise the dots are left unchanged.
        if (bannerList != null && bannerList.size() > 1 && bannerViewList != null && bannerViewList.size() > 1) {
            int indicatorCount = indicatorContainer.getChildCount();
            int pageIndex;
            // Position 0 stands for the last banner, and the last position stands for the first
            // banner. Other positions shift down by one. For example, with five views and three
            // dots, position 0 lights dot 2, position 4 lights dot 0, and position 2 lights dot 1.
            if (position == 0) {
                pageIndex = indicatorCount - 1;
            } else if (position == bannerViewList.size() - 1) {
                pageIndex = 0;
            } else {
                pageIndex = position - 1;
            }

            for (int i = 0; i < indicatorCount; i++) {
                // Each child of the container is cast to ImageView, so the container must hold
                // only indicator images.
                ImageView imageView = (ImageView) indicatorContainer.getChildAt(i);
                if (i == pageIndex) {
                    imageView.setImageResource(R.drawable.icon_indicator_checked);
                } else {
                    imageView.setImageResource(R.drawable.icon_indicator_normal);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
