/*
 * getItem builds each tab's fragment only when the pager asks for it. instantiateItem casts
 * whatever the superclass returns to the type expected at that position. The superclass returns a
 * fragment the FragmentManager already holds, or else a new one from getItem. getItemPosition
 * tells the pager which fragments keep their place when the data set changes.
 */
package com.lannovik.dida.droid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.ui.alliance.FragmentAlliance;
import com.lannovik.dida.droid.ui.headline.HeadlineFragment;
import com.lannovik.dida.droid.ui.headline.VideoFragment;
import com.lannovik.dida.droid.ui.mall.FragmentMall;
import com.lannovik.dida.droid.ui.me.FragmentMe;
import com.lannovik.dida.droid.ui.video.NewVideoFragment;

/**
 * Supplies the five main tabs in fixed order: headline, video, alliance, mall, me.
 */
public class FragmentAdapter extends FragmentPagerAdapter {


    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0–4 return null; getCount keeps requests within that range.
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HeadlineFragment();
                break;
            case 1:
                fragment =  new NewVideoFragment();
                break;
            case 2:
                fragment = new FragmentAlliance();
                break;
            case 3:
                fragment = new FragmentMall();
                break;
            case 4:
                fragment = new FragmentMe();
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DidaBaseFragment fragment = null;
        switch (position) {
            case 0:
                // Because the fragment may come back from the FragmentManager rather than from
                // getItem, these casts depend on both switches keeping the same position-to-type
                // order. A mismatch throws ClassCastException.
                HeadlineFragment toutiao = (HeadlineFragment) super.instantiateItem(container, position);
                fragment = toutiao;
                break;
            case 1:
                fragment = (NewVideoFragment) super.instantiateItem(container, position);
                break;
            case 2:
                FragmentAlliance fragmentAlliance = (FragmentAlliance) super.instantiateItem(container, position);
                fragment = fragmentAlliance;
                break;
            case 3:
                FragmentMall fragmentMe = (FragmentMall) super.instantiateItem(container, position);
                fragment = fragmentMe;
                break;
            case 4:
                fragment = (FragmentMe) super.instantiateItem(container, position);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Headline, alliance and VideoFragment instances report POSITION_UNCHANGED. Everything
        // else, including FragmentMall, returns POSITION_NONE, which makes the pager remove that
        // item and instantiate it again on notifyDataSetChanged.
        if (object instanceof VideoFragment || object instanceof HeadlineFragment || object instanceof FragmentAlliance) {
            return POSITION_UNCHANGED;
        } else if (object instanceof FragmentMall) {
            return  POSITION_NONE;
        } else {
            return POSITION_NONE;
        }
    }

    //tab size
    @Override
    public int getCount() {
        // This count must match the five cases, 0 to 4, in getItem and instantiateItem.
        return 5;
    }
}
