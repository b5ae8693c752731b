/*
 * Serves pages and titles from two caller-given lists matched by index; the page count comes from
 * the page list alone.
 */
package com.lannovik.dida.droid.ui.headline;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the headline channels. HeadlineFragment builds one page per channel (HotFragment,
 * ImageFragment or LiveFragment by channel id) and a title list in the same order; the titles feed
 * the tab bar through getPageTitle. The adapter is rebuilt whenever the channel list changes, so
 * pages are state pages that are dropped and recreated rather than kept by position.
 */
public class HeadlineFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public HeadlineFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        // Null lists become empty ones, so a missing channel list gives an empty pager instead of
        // a crash.
        this.titles = titles != null ? titles : new ArrayList<String>();
        this.fragments = fragments != null ? fragments : new ArrayList<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // The state adapter calls this again when a dropped page comes back into range, and
        // receives the same stored instance.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A shorter title list gives "" for the extra pages instead of an
        // IndexOutOfBoundsException.
        return position < titles.size() ? titles.get(position) : "";
    }

    /**
     * Every page is treated as changed, so a new channel list replaces all the shown pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
