/*
 * Two-page ViewPager from MyGymsFragmentAdapter under a two-tab strip, with the action bar's up
 * button closing the screen. Tab clicks set the pager position. An anonymous page-change listener
 * then disables the selected tab, shows its selector bar and logs an Umeng event, so swipes and
 * clicks update the tabs the same way.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyGymsFragmentAdapter;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;

/**
 * 我的预定Activity
 */
public class MyGymsTabActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Pager positions compared in the page listener; onClick uses the same 0 and 1.
     */
    public static final int TAB_ORDERED = 0;
    public static final int TAB_FAVORITE = 1;

    private View tvTab1;
    private View tvTab2;
    private View vTab1Selector;
    private View vTab2Selector;

    private ViewPager viewPager;
    private MyGymsFragmentAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gyms);
        // getActionBar returns null when the theme has no framework action bar, so this line needs
        // one.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("我的预定");
        tvTab1 = findViewById(R.id.tvTab1);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        tvTab2 = findViewById(R.id.tvTab2);
        vTab2Selector = findViewById(R.id.vTab2Selector);

        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MyGymsFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps both pages' fragments alive so switching tabs doesn't recreate them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case MyGymsTabActivity.TAB_ORDERED:

                        UmengManager.getInstance().customEvent(MyGymsTabActivity.this, "my_gym_ordered");

                        // The selected tab is disabled so it ignores clicks while the other tab is
                        // re-enabled.
                        tvTab1.setEnabled(false);
                        vTab1Selector.setVisibility(View.VISIBLE);
                        tvTab2.setEnabled(true);
                        vTab2Selector.setVisibility(View.GONE);
                        break;
                    case MyGymsTabActivity.TAB_FAVORITE:

                        UmengManager.getInstance().customEvent(MyGymsTabActivity.this, "my_gym_favorite");
                        tvTab1.setEnabled(true);
                        vTab1Selector.setVisibility(View.GONE);
                        tvTab2.setEnabled(false);
                        vTab2Selector.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up arrow in the action bar finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
