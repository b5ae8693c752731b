/*
 * Supplies the five pages of the match detail pager, keyed by the tab constants of
 * MatchDetailActivity so that page index and tab row agree. getItem creates a new fragment for a
 * position, while instantiateItem lets the base class reuse any fragment it already holds for that
 * position and checks its type with a cast.
 */
package com.lannovik.dida.droid.ui.match;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;

/**
 * @ClassName: MatchDetailFragmentAdapter
 * @Description: 比赛详情界面 Adapter
 */
public class MatchDetailFragmentAdapter extends FragmentPagerAdapter {

    public MatchDetailFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        // Positions outside 0 to 4 return null; getCount keeps the pager from asking for them.
        DidaBaseFragment fragment = null;
        switch (index) {
            case MatchDetailActivity.TAB_MATCH_DESCRIPTION:
                fragment = new MatchDescriptionFragment();
                break;
            case MatchDetailActivity.TAB_MATCH_SCHEDULE:
                fragment = new MatchScheduleFragment();
                break;
            case MatchDetailActivity.TAB_MATCH_RESULT:
                fragment = new MatchStatisticFragment();
                break;
            case MatchDetailActivity.TAB_MATCH_SCOREBOARD:
                fragment = new MatchScoreboardFragment();
                break;
            case MatchDetailActivity.TAB_MATCH_TEAMS:
                fragment = new MatchTeamsFragment();
                break;
            default:
                break;
        }
        return fragment;
    }


    /**
     * The base class calls getItem only when no fragment is already attached for the position;
     * after the activity is recreated, for example, it returns the restored fragment instead. The
     * cast then throws ClassCastException if that fragment's type does not match the tab.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case MatchDetailActivity.TAB_MATCH_DESCRIPTION:
                fragment = (MatchDescriptionFragment) super.instantiateItem(container, position);
                break;
            case MatchDetailActivity.TAB_MATCH_SCHEDULE:
                MatchScheduleFragment matchScheduleFragment = (MatchScheduleFragment) super.instantiateItem(container, position);
                fragment = matchScheduleFragment;
                break;
            case MatchDetailActivity.TAB_MATCH_RESULT:
                MatchStatisticFragment matchResultFragment = (MatchStatisticFragment) super.instantiateItem(container, position);
                fragment = matchResultFragment;
                break;
            case MatchDetailActivity.TAB_MATCH_SCOREBOARD:
                MatchScoreboardFragment matchScoreboardFragment = (MatchScoreboardFragment) super.instantiateItem(container, position);
                fragment = matchScoreboardFragment;
                break;
            case MatchDetailActivity.TAB_MATCH_TEAMS:
                MatchTeamsFragment matchTeamsFragment = (MatchTeamsFragment) super.instantiateItem(container, position);
                fragment = matchTeamsFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of tab constants handled above. The activity also uses this value
        // as its offscreen page limit.
        return 5;
    }


}
