/*
 * Supplies a two-page pager: page 0 is a ClubListFragment and page 1 a MathFragment. getItem
 * creates the pages. instantiateItem defers to FragmentPagerAdapter, which reuses a fragment the
 * FragmentManager already holds for the position or else calls getItem, and then casts the result
 * to the type expected for that page.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.ui.alliance.ClubListFragment;
import com.lannovik.dida.droid.ui.alliance.MathFragment;

public class MyAllianceFragmentAdapter extends FragmentPagerAdapter {


    public MyAllianceFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        DidaBaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new ClubListFragment();
                break;
            case 1:
                fragment = new MathFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in getItem and instantiateItem.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                // The cast throws ClassCastException if the fragment found for this position is of
                // another type.
                fragment = (ClubListFragment) super.instantiateItem(container, position);
                break;
            case 1:
                MathFragment fragmentMember = (MathFragment) super.instantiateItem(container, position);
                fragment = fragmentMember;
                break;

        }
        return fragment;
    }
}
