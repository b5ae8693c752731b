/*
 * Runs a two-page live match screen: a ViewPager whose pages come from LiveFragmentAdapter, two
 * tab labels, and a selector view that slides between them. A tab click and a page swipe both lead
 * to translate, which moves the selector and hides the media controller. The match data and the
 * media controller arrive through setLiveDetail and setMediaController. The share button reads the
 * match data. Every tab change calls hide on the controller, so setMediaController must run before
 * the first tab click or swipe.
 */
package com.lannovik.dida.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LiveDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.thirdplatform.qiniu.widget.DidaMediaController;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.ui.live.LiveDetailFragment;
import com.lannovik.dida.droid.ui.live.LiveFragmentAdapter;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

/**
 * 直播详情页
 */
public class LiveDetailActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Page indices in the ViewPager, used both for setCurrentItem and in onPageSelected.
     */
    public static final int TAB_1 = 0x0;
    public static final int TAB_2 = 0x1;
    private TextView tab1;
    private TextView tab2;
    private RelativeLayout rootLayout;
    private LinearLayout pageTitle;
    private LinearLayout line;
    private View vTab1Selector;
    private ViewPager viewpager;
    private ImageView back;
    private ImageView share;
    private LiveDetail liveDetail;
    private DidaMediaController mMediaController;
    /**
     * Distance in pixels that the selector slides, set to half the display width; a
     * 1080-pixel-wide display gives 540.
     */
    int width;

    LiveFragmentAdapter adapter;
    LiveDetailFragment liveDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Computed once here; onConfigurationChanged does not recompute it after rotation.
        width = wm.getDefaultDisplay().getWidth() / 2;
        tab1 = (TextView) findViewById(R.id.tvTab1);
        tab2 = (TextView) findViewById(R.id.tvTab2);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        pageTitle = (LinearLayout) findViewById(R.id.page_title);
        line = (LinearLayout) findViewById(R.id.line);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tab1.setText("直播");
        tab2.setText("技术统计");

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);

        back.setOnClickListener(this);
        share.setOnClickListener(this);

        adapter = new LiveFragmentAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // rebuild fragments.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int id) {
                // Disabling the label of the selected tab stops it from firing onClick until the
                // other page is shown.
                switch (id) {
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

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Casts page 0 to LiveDetailFragment; any other page type there would throw
        // ClassCastException.
        liveDetailFragment = (LiveDetailFragment) adapter.getItem(0);
    }

    /**
     * The animation shifts the selector from start to end pixels relative to its laid-out
     * position. fillAfter keeps the end offset because the layout position itself never changes.
     * translate(0, width) leaves the selector width pixels to the right, under tab 2, and
     * translate(width, 0) brings it back.
     */
    private void translate(int start, int end) {
        mMediaController.hide();
        TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        vTab1Selector.startAnimation(animation);
    }

    /**
     * Holds the data that shareHeadlineDetail reads.
     */
    public void setLiveDetail(LiveDetail liveDetail) {
        this.liveDetail = liveDetail;
    }

    public void setMediaController(DidaMediaController mMediaController) {
        this.mMediaController = mMediaController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes each result to both the Tencent and Weibo managers before the superclass, so
        // either SDK can finish a flow it started.
        TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                shareHeadlineDetail();
                break;
            case R.id.tvTab1:
                // A tab click animates the selector here and then changes the page, which also
                // triggers onPageSelected.
                translate(width, 0);
                viewpager.setCurrentItem(TAB_1);
                break;
            case R.id.tvTab2:
                translate(0, width);
                viewpager.setCurrentItem(TAB_2);
                break;
        }
    }

    public void shareHeadlineDetail() {
        // Until setLiveDetail has supplied data, tapping share does nothing.
        if (liveDetail != null) {
            Share share = ShareUtils.getLivedetail(
                    liveDetail.getTitle(),
                    liveDetail.getHomeTeamName(),
                    liveDetail.getAwayTeamName(),
                    liveDetail.getId());
            DialogUtil.showShareDialog(this, share);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the top layout, the title bar and the divider. Any other orientation
        // shows all three again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.setVisibility(View.GONE);
            pageTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }

}
