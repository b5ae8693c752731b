/*
 * Supplies the two fragments of the my-games pager, creating a new fragment for a position
 * whenever FragmentPagerAdapter asks for one.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannovik.dida.droid.ui.fragment.MyGamesFragmentFinished;
import com.lannovik.dida.droid.ui.fragment.MyGamesFragmentOngoing;
import com.lannovik.dida.droid.ui.me.MyGamesTabActivity;

/**
 * Pages of "my games": TAB_ONGOING (0) lists the games still to come, TAB_FINISHED (1) the ended
 * ones.
 */
public class MyGamesFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Must match the number of tab constants handled in getItem.
     */
    private static final int PAGE_COUNT = 2;

    public MyGamesFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MyGamesTabActivity.TAB_FINISHED:
                return new MyGamesFragmentFinished();
            case MyGamesTabActivity.TAB_ONGOING:
            // Any position other than TAB_FINISHED, including an out-of-range one, falls back to
            // the ongoing list.
            default:
                return new MyGamesFragmentOngoing();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
