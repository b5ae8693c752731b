/*
 * Shows a first-run guide as a pager whose pages take their title, text and background from three
 * parallel arrays by position. onCreate wires the views, adds one indicator dot per page, then
 * calls onPageSelected(0) itself; later paging calls it again to move the highlighted dot and to
 * show the start button on the last page. Either button ends in finishGuide, which saves the flag
 * and replaces the task with the main screen.
 */
package com.lannovik.dida.droid.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.util.SPUtil;

/**
 * First-run guide. SplashActivity opens it while the "1005" flag (guide shown) is unset: a few
 * swipeable pages introduce the app, and "立即体验" on the last page (or "跳过" on any page) sets
 * the flag and goes on to the main screen, so the guide is shown only once.
 */
public class EntryGuidActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * All three arrays are indexed by the same position, and TITLES.length sets both the page
     * count and the dot count, so the arrays must keep equal lengths.
     */
    private static final int[] TITLES = {R.string.entry_guide_title_1, R.string.entry_guide_title_2,
            R.string.entry_guide_title_3};
    private static final int[] TEXTS = {R.string.entry_guide_text_1, R.string.entry_guide_text_2,
            R.string.entry_guide_text_3};
    private static final int[] BACKGROUNDS = {R.color.entry_guide_page_1, R.color.entry_guide_page_2,
            R.color.entry_guide_page_3};

    private View btnStart;
    private LinearLayout llDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guide is full screen, without the app's action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_guide);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_entry_guide);
        btnStart = findViewById(R.id.btn_entry_guide_start);
        llDots = (LinearLayout) findViewById(R.id.ll_entry_guide_dots);
        btnStart.setOnClickListener(this);
        findViewById(R.id.tv_entry_guide_skip).setOnClickListener(this);

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        // initDots must come first because onPageSelected colours the dots it finds; the explicit
        // call is needed because ViewPager does not report the initial page to its listener.
        initDots();
        onPageSelected(0);
    }

    private void initDots() {
        // This is 8 dp in pixels, truncated: at density 3.0 a dot is 24 px square with 12 px
        // margins on each side, leaving 24 px between neighbouring dots.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            llDots.addView(dot, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_entry_guide_start:
            case R.id.tv_entry_guide_skip:
                finishGuide();
                break;
        }
    }

    /**
     * Records that the guide was seen and opens the main screen as the task's only screen.
     */
    private void finishGuide() {
        SPUtil.putBoolean("1005", true);
        Intent intent = new Intent(this, MainTabActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; the pair removes the guide and everything
        // below it, so Back from the main screen does not come back here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The start button shows only on the last page; the dots mark the current page.
     */
    @Override
    public void onPageSelected(int position) {
        // INVISIBLE keeps the button's space in the layout, so nothing shifts when it appears on
        // the last page.
        btnStart.setVisibility(position == TITLES.length - 1 ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < llDots.getChildCount(); i++) {
            llDots.getChildAt(i).setBackgroundColor(getResources().getColor(
                    i == position ? R.color.entry_guide_dot_on : R.color.entry_guide_dot_off));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here and destroyItem can cast the key back to a View.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(EntryGuidActivity.this)
                    .inflate(R.layout.item_entry_guide_page, container, false);
            page.setBackgroundColor(getResources().getColor(BACKGROUNDS[position]));
            ((TextView) page.findViewById(R.id.tv_entry_guide_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.tv_entry_guide_text)).setText(TEXTS[position]);
            // The adapter has to add the page itself, because the pager does not.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
