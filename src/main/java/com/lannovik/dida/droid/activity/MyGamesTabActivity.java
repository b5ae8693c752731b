/*
 * Hosts two pages from MyGamesFragmentAdapter in a ViewPager under a two-tab strip, plus a
 * drop-down popup of create options anchored under the create button. Tab clicks only move the
 * pager, and onPageSelected updates the tabs, so swipes and clicks look the same: the selected tab
 * is disabled, its selector bar is shown, and an Umeng event is logged. The popup is built once in
 * onCreate and reused. Tapping one of its choices dismisses it before starting the chosen
 * activity.
 */
package com.lannovik.dida.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyGamesFragmentAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;

/**
 * 我的场Activity
 */
public class MyGamesTabActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pager positions matched in onPageSelected; onClick passes the same 0 and 1 to
     * setCurrentItem.
     */
    public static final int TAB_ONGOING = 0;
    public static final int TAB_FINISHED = 1;

    private TextView tvBack;
    private View tvTab1;
    private View tvTab2;
    private View vTab1Selector;
    private View vTab2Selector;

    private ViewPager viewPager;
    private MyGamesFragmentAdapter adapter;
    /**
     * 创建场按钮
     */
    private ImageView ivCreateGame;

    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    /**
     * 约战Tab
     */
    private TextView tvYueZhan;

    /**
     * 约人Tab
     */
    private TextView tvYueRen;

    /**
     * 模板Tab
     */
    private TextView tvTemplate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_games);

        initView();
        initPopupWindow();
    }

    private void initView() {
        // The title view doubles as the back button; onClick finishes the activity when
        // R.id.tv_title is tapped.
        tvBack = (TextView) findViewById(R.id.tv_title);
        ivCreateGame = (ImageView) findViewById(R.id.iv_game_create);
        tvTab1 = findViewById(R.id.tvTab1);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        tvTab2 = findViewById(R.id.tvTab2);
        vTab2Selector = findViewById(R.id.vTab2Selector);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MyGamesFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so
        // switching tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setOnPageChangeListener(this);

        tvBack.setOnClickListener(this);
        ivCreateGame.setOnClickListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);

    }

    /**
     * 添加布局文件，创建自定义PopupWindow
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_layout_create_game, null);

        tvYueRen = (TextView) layout.findViewById(R.id.tv_yue_ren);
        tvYueZhan = (TextView) layout.findViewById(R.id.tv_yue_zhan);
        tvTemplate = (TextView) layout.findViewById(R.id.tv_template);

        tvYueRen.setOnClickListener(this);
        tvYueZhan.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);

        // The popup spans the full device width and wraps the inflated layout's height.
        popupWindow = new PopupWindow(layout, DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置这行popwindow才会相应外部的点击事件
        popupWindow.setBackgroundDrawable(new ColorDrawable(App.getInstance().getResources().getColor(R.color.white)));

        popupWindow.setFocusable(true); // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);// 设置外部可以点击
        popupWindow.setAnimationStyle(R.style.game_popuwindow_animation);// 设置动画效果
        popupWindow.update();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.tvTab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_game_create:
                // Tapping the create button while the popup is open does nothing here; because the
                // popup is focusable and outside-touchable, that outside tap closes it instead.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(ivCreateGame);
                }
                break;
            case R.id.tv_yue_ren:
                // The popup is closed first so it is not left open over this screen when the next
                // activity starts.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(MyGamesTabActivity.this, TodayGameActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yue_zhan:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent2 = new Intent(this, CreateGameActivityFirst.class);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's home/up item closes the screen, as the title view does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case TAB_ONGOING:

                UmengManager.getInstance().customEvent(MyGamesTabActivity.this, "my_game_ongoing");

                // A disabled tab no longer takes clicks, so the current tab can't be re-selected,
                // and the other tab is re-enabled.
                tvTab1.setEnabled(false);
                vTab1Selector.setVisibility(View.VISIBLE);
                tvTab2.setEnabled(true);
                vTab2Selector.setVisibility(View.GONE);
                break;
            case TAB_FINISHED:

                UmengManager.getInstance().customEvent(MyGamesTabActivity.this, "my_game_finished");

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
    public void onPageScrollStateChanged(int state) {

    }
}
