/*
 * Shows a two-tab screen whose pages come from a child-fragment adapter in a ViewPager. Tapping a
 * tab or swiping to a page slides one selector view by half the screen width, and page selection
 * updates which tab is enabled. An analytics custom event is begun in onCreateView, reported again
 * on each resume and ended in onDestroyView.
 */
package com.lannovik.dida.droid.ui.alliance;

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
    private ViewPager viewpager;
    private TextView tab1;
    private TextView tab2;
    MyAllianceFragmentAdapter adapter;
    private View vTab1Selector;
    public static final int TAB_1 = 0;
    public static final int TAB_2 = 1;
    /**
     * Half the display width in pixels, set in onCreateView after initView. translate uses it as
     * the selector's x offset for the second tab; for example, a 1080 px wide display gives 540.
     */
    int width;
    private View mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The listeners registered in initView read width only when a tab is clicked or a page is
        // selected. Both happen after this assignment.
        width = wm.getDefaultDisplay().getWidth() / 2;

        // Paired with customEventEnd in onDestroyView under the same event key.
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
        // Keeps every adapter page alive offscreen, so switching tabs does not recreate the child
        // fragments.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab of the current page is disabled and the other is enabled. Positions
                // other than TAB_1 and TAB_2 are ignored.
                switch (position) {
                    case TAB_1:
                        translate(width, 0);
                        tab1.setEnabled(false);
                        tab2.setEnabled(true);
                        break;

                    case TAB_2:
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
        // Enabled state is not changed here. It is updated by onPageSelected when setCurrentItem
        // actually changes the page.
        switch (v.getId()) {
            case R.id.tvTab1:
                translate(width, 0);
                viewpager.setCurrentItem(TAB_1);
                break;

            case R.id.tvTab2:
                translate(0, width);
                viewpager.setCurrentItem(TAB_2);
                break;
        }
    }

    private void translate(int start, int end) {
        // Moves the selector only along x, from start to end pixels relative to its layout
        // position. setFillAfter keeps it at the end offset once the 500 ms animation finishes, so
        // translate(0, 540) leaves it shifted right by 540 px.
        TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        vTab1Selector.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on each resume, between the begin in onCreateView and the end in onDestroyView.
        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_discover_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_discover_time");
    }
}
