/*
 * Supplies the four pages of a club detail pager: FragmentClubTrajector, FragmentClubStatistic,
 * FragmentClubMember and a LiveListFragment for the club. getItem creates a new fragment for a
 * position. instantiateItem takes what the FragmentPagerAdapter base returns, which is either a
 * new or a reattached fragment, and casts it to the class expected at that position. The positions
 * in both switches must stay in step with getCount.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.ui.club.FragmentClubMember;
import com.lannovik.dida.droid.ui.club.FragmentClubStatistic;
import com.lannovik.dida.droid.ui.club.FragmentClubTrajector;
import com.lannovik.dida.droid.ui.live.LiveListFragment;

public class ClubDetailFragmentAdapter extends FragmentPagerAdapter {

    public ClubDetailFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 give null; the pager does not ask for them while getCount
        // returns 4.
        Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentClubTrajector();
                    break;
                case 1:
                    fragment = new FragmentClubStatistic();
                    break;
                case 2:
                    fragment = new FragmentClubMember();
                    break;
                case 3:
                    // 俱乐部直播列表
                    fragment = LiveListFragment.newInstance(LiveListFragment.CLUB_ID);
                    break;
                default:
                    break;
            }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each cast matches the class that getItem creates at the same position, so reordering one
        // switch without the other would throw ClassCastException.
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                FragmentClubTrajector fragmentGameLife = (FragmentClubTrajector) super.instantiateItem(container, position);
                fragment = fragmentGameLife;
                break;
            case 1:
                FragmentClubStatistic fragmentHeadLine = (FragmentClubStatistic) super.instantiateItem(container, position);
                fragment = fragmentHeadLine;
                break;
            case 2:
                FragmentClubMember fragmentClubMember = (FragmentClubMember) super.instantiateItem(container, position);
                fragment = fragmentClubMember;
                break;
            case 3:
                LiveListFragment fragmentClubHistory = (LiveListFragment) super.instantiateItem(container, position);
                fragment = fragmentClubHistory;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem and instantiateItem.
        return 4;
    }
}
