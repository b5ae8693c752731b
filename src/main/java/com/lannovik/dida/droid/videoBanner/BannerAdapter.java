/*
 * Pages through a list of banners, building one fragment per position via
 * BannerFragment.newInstance. As a state pager adapter it may destroy off-screen fragments and
 * call getItem again, so each call creates a fresh fragment. The list is held as passed, so
 * getCount follows its current size.
 */
package com.lannovik.dida.droid.videoBanner;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannovik.dida.droid.banner.Banner;

import java.util.List;

public class BannerAdapter extends FragmentStatePagerAdapter {

    private final Activity activity;

    private List<Banner> items;

    public BannerAdapter(FragmentManager fm, Activity activity, List<Banner> items) {
        super(fm);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be in 0..size-1, or List.get throws IndexOutOfBoundsException.
        Banner banner = items.get(position);
        return BannerFragment.newInstance(banner);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
