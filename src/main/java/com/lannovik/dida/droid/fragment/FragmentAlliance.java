/*
 * Hosts a two-page ViewPager with two tab labels and a sliding selector bar under them, and keeps
 * the three in step. Tab clicks animate the bar and switch the page. Swipes reach onPageSelected,
 * which animates the bar and disables the label of the page now shown. The bar's travel distance
 * is half the display width, measured once in onCreateView after the views are built. An analytics
 * timing event named main_icon_discover_time begins at view creation, is reported on each resume
 * and ends when the view is destroyed.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyAllianceFragmentAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;

public class FragmentAlliance extends DidaBaseFragment implements View.OnClickListener {
    private View mPage;
    private TextView tab1;
    private TextView tab2;
    private View vTab1Selector;
    private android.support.v4.view.ViewPager viewpager;
    /**
     * Half the display width in pixels, used as the selector's offset for the second tab; for
     * example, a 1080-pixel-wide display gives 540. It stays 0 until onCreateView measures it.
     */
    int width;
    MyAllianceFragmentAdapter adapter;
    public static final int TAB_1 = 0;
    public static final int TAB_2 = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth() / 2;

        //Umeng统计
        UmengManager.getInstance().customEventBegin(getActivity(), "main_icon_discover_time");

        return mPage;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mPage = inflater.inflate(R.layout.fragment_alliance, container, false);
        tab1 = (TextView) mPage.findViewById(R.id.tvTab1);
        tab2 = (TextView) mPage.findViewById(R.id.tvTab2);
        vTab1Selector = mPage.findViewById(R.id.vTab1Selector);
        viewpager = (ViewPager) mPage.findViewById(R.id.viewpager);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        adapter = new MyAllianceFragmentAdapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
        // Setting the limit to the page count keeps every child page alive while swiping, instead
        // of letting distant pages be destroyed.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 slides the bar from width back to 0, and position 1 slides it from 0
                // to width; disabling the current tab's label marks it as the selected one.
                switch (position) {
                    case 0:
                        translate(width, 0);
                        tab1.setEnabled(false);
                        tab2.setEnabled(true);
                        break;
                    case 1:
                        translate(0, width);
                        tab1.setEnabled(true);
                        tab2.setEnabled(false);
                        break;
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab animates the bar and selects the page; if the page actually changes,
        // onPageSelected then updates which label is enabled.
        switch (v.getId()) {
            case R.id.tvTab1:
                translate(width, 0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                translate(0, width);
                viewpager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Slides the selector horizontally from offset left to offset right over 500 ms. fillAfter
     * keeps it drawn at the end offset. Offsets are measured from its laid-out place under the
     * first tab, so they are absolute rather than cumulative.
     */
    private void translate(int left, int right) {
        TranslateAnimation animation = new TranslateAnimation(left, right, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        vTab1Selector.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_discover_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_discover_time");
    }
}
