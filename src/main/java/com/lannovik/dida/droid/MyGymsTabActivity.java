/*
 * Shows the user's gyms as two swipeable tabs, with the pages supplied by MyGymsFragmentAdapter in
 * a ViewPager. Tab label clicks move the pager, and onPageSelected disables the label of the
 * chosen page and shows its selector bar while re-enabling the other one. The title is set in
 * code, and the action bar's up button finishes the activity.
 */
package com.lannovik.dida.droid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lannovik.dida.droid.adapter.MyGymsFragmentAdapter;

public class MyGymsTabActivity extends FragmentActivity implements View.OnClickListener {

    private View tvTab1, tvTab2;
    private View vTab1Selector, vTab2Selector;
    private ViewPager viewPager;
    private MyGymsFragmentAdapter adapter;
    /**
     * The ordered and favorite tabs sit at pages 0 and 1, the same indices the switch statements
     * use.
     */
    public static final int TAB_ORDERED = 0;
    public static final int TAB_FAVORITE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gyms);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Setting the title in code replaces whatever title the activity would otherwise show.
        setTitle("我的球馆");

        tvTab1 = findViewById(R.id.tvTab1);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        tvTab2 = findViewById(R.id.tvTab2);
        vTab2Selector = findViewById(R.id.vTab2Selector);

        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MyGymsFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Using the adapter's page count as the offscreen limit keeps both fragments in memory
        // between tab switches.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Disabling the current tab's label leaves only the other label clickable; this
                // listener does not run for the page shown on opening.
                switch (position) {
                    case 0:
                        tvTab1.setEnabled(false);
                        vTab1Selector.setVisibility(View.VISIBLE);
                        tvTab2.setEnabled(true);
                        vTab2Selector.setVisibility(View.GONE);
                        break;
                    case 1:
                        tvTab1.setEnabled(true);
                        vTab1Selector.setVisibility(View.GONE);
                        tvTab2.setEnabled(false);
                        vTab2Selector.setVisibility(View.VISIBLE);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTab1:
                // setCurrentItem triggers onPageSelected whenever the page actually changes, which
                // keeps the labels in sync.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The home item comes from the up arrow enabled in onCreate and closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
