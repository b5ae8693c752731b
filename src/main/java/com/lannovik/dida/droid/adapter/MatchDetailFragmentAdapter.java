/*
 * Supplies the five tabs of a match detail pager, mapping positions 0 to 4 to the description,
 * schedule, result, scoreboard and teams fragments. The pager calls getCount for the number of
 * pages, then instantiateItem for each page it shows; the superclass reuses a fragment already
 * held by the FragmentManager or asks getItem for a new one.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.fragment.MatchDescriptionFragment;
import com.lannovik.dida.droid.fragment.MatchResultFragment;
import com.lannovik.dida.droid.fragment.MatchScheduleFragment;
import com.lannovik.dida.droid.fragment.MatchScoreboardFragment;
import com.lannovik.dida.droid.fragment.MatchTeamsFragment;

public class MatchDetailFragmentAdapter extends FragmentPagerAdapter {

    public MatchDetailFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Creates a new fragment only when the FragmentManager holds none for this position; a
     * position outside 0 to 4 falls through the switch and returns null.
     */
    @Override
    public Fragment getItem(int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MatchDescriptionFragment();
                break;
            case 1:
                fragment = new MatchScheduleFragment();
                break;
            case 2:
                fragment = new MatchResultFragment();
                break;
            case 3:
                fragment = new MatchScoreboardFragment();
                break;
            case 4:
                fragment = new MatchTeamsFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem and instantiateItem, or the pager asks
        // for a position that yields null.
        return 5;
    }

    /**
     * The per-position cast makes a fragment of the wrong class at a position fail with
     * ClassCastException here, not later; a position outside 0 to 4 returns null.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = (MatchDescriptionFragment)super.instantiateItem(container, position);
                break;
            case 1:
                fragment = (MatchScheduleFragment)super.instantiateItem(container, position);
                break;
            case 2:
                fragment = (MatchResultFragment)super.instantiateItem(container, position);
                break;
            case 3:
                fragment = (MatchScoreboardFragment) super.instantiateItem(container, position);
                break;
            case 4:
                fragment = (MatchTeamsFragment) super.instantiateItem(container, position);
                break;
        }
        return fragment;
    }
}
