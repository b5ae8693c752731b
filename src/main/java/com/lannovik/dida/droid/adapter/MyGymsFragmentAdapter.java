/*
 * Supplies the two fragments of the my-gyms pager, creating a new fragment for a position whenever
 * FragmentPagerAdapter asks for one.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannovik.dida.droid.ui.fragment.MyGymsFragmentOrder;
import com.lannovik.dida.droid.ui.fragment.MyMemberShipCard;
import com.lannovik.dida.droid.ui.me.MyGymsTabActivity;

/**
 * Pages of "my gyms": TAB_ORDERED (0) lists the field bookings, TAB_FAVORITE (1) the membership
 * cards.
 */
public class MyGymsFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Must match the number of tab constants handled in getItem.
     */
    private static final int PAGE_COUNT = 2;

    public MyGymsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MyGymsTabActivity.TAB_FAVORITE:
                return new MyMemberShipCard();
            case MyGymsTabActivity.TAB_ORDERED:
            // Any position other than TAB_FAVORITE, including an out-of-range one, falls back to
            // the booking list.
            default:
                return new MyGymsFragmentOrder();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
