/*
 * Supplies a view pager with one BannerFragment per Banner in the given list, built on demand by
 * getItem. The page count follows the list's size. The list is stored as passed rather than
 * copied, so the adapter sees any later edits to it.
 */
package com.lannovik.dida.droid.ui.video.videoBanner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannovik.dida.droid.ui.banner.Banner;

import java.util.List;

public class BannerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not be null; getCount and getItem read it directly, and a position outside the list
     * makes items.get throw.
     */
    private List<Banner> items;

    public BannerAdapter(FragmentManager fm, List<Banner> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Banner banner = items.get(position);
        return BannerFragment.newInstance(banner);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
