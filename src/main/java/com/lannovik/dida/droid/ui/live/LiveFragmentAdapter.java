/*
 * Backs a two-page pager: page 0 is a LiveDetailFragment and page 1 a LiveStatisticFragment.
 * getItem builds a new fragment for a position, and instantiateItem returns the instance the base
 * class finds or creates, cast to the type expected at that position.
 */
package com.lannovik.dida.droid.ui.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;

public class LiveFragmentAdapter extends FragmentPagerAdapter {

    public LiveFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 returns null; getCount keeps the pager to those two.
        DidaBaseFragment fragment=null;
        switch (position) {
            case 0:
                fragment = new LiveDetailFragment();
                break;
            case 1:
                fragment = new LiveStatisticFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                // The cast throws ClassCastException if the fragment returned for this position is
                // not of the expected type.
                fragment = (LiveDetailFragment)super.instantiateItem(container, position);
                break;
            case 1:
                LiveStatisticFragment fragmentMember = (LiveStatisticFragment)super.instantiateItem(container, position);


                fragment = fragmentMember;
                break;

        }
        return fragment;
    }
}
