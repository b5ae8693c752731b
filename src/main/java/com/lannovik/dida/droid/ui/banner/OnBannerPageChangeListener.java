/*
 * Keeps a looping banner consistent as pages change. When the pager comes to rest on the first or
 * last view, it jumps without animation to a matching inner view. Each selection lights the
 * indicator dot for the banner shown, counting the first view as the last banner and the last view
 * as the first.
 */
package com.lannovik.dida.droid.ui.banner;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.Logger;

import java.util.ArrayList;

public class OnBannerPageChangeListener implements ViewPager.OnPageChangeListener{

	// Banner
	private BannerViewPager viewPager;
	private LinearLayout indicatorContainer = null;
	private ArrayList<SimpleDraweeView> bannerViewList = null;
	private ArrayList<Banner> bannerList = null;

	public OnBannerPageChangeListener(BannerViewPager viewPager,
                                      LinearLayout indicatorContainer,
                                      ArrayList<SimpleDraweeView> bannerViewList,
                                      ArrayList<Banner> bannerList)
	{
		this.viewPager = viewPager;
		this.indicatorContainer = indicatorContainer;
		this.bannerViewList = bannerViewList;
		this.bannerList = bannerList;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 如滑动到最后一个页卡，取消动画直接跳转至第2页
		// 如滑动到第1个页卡，取消动画直接跳转至倒数第2页
		if (bannerViewList != null && bannerViewList.size() > 1){
			try
			{
				// An offset of 0 means the pager rests exactly on that page; with 5 views, resting
				// on 4 jumps to 1 and resting on 0 jumps to 3.
				if (position == bannerViewList.size() - 1 && positionOffset == 0)
				{
					viewPager.setCurrentItem(1, false);
				}
				else if (position == 0 && positionOffset == 0)
				{
					viewPager.setCurrentItem(bannerViewList.size() - 2, false);
				}
			} catch (Exception e)
			{
				Logger.e("Banner", "banner onPageScrolled crash:" + e);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (bannerList != null && bannerList.size() > 1 && bannerViewList != null && bannerViewList.size() > 1) {
			int size = indicatorContainer.getChildCount();
			// With 4 dots and 6 views, position 0 lights dot 3, position 5 lights dot 0, and
			// position 2 lights dot 1.
			int nowindex = 0;
			if (position == 0) {
				nowindex = size - 1;
			} else if (position == bannerViewList.size() - 1) {
				nowindex = 0;
			} else {
				nowindex = position - 1;
			}
			for (int i = 0; i < size; i++) {
				// Every child of the indicator container must be an ImageView for this cast.
				ImageView indexIv = (ImageView) indicatorContainer.getChildAt(i);
				if (i == nowindex) {
					indexIv.setImageResource(R.drawable.icon_indicator_checked);
				} else {
					indexIv.setImageResource(R.drawable.icon_indicator_normal);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
