/*
 * Hosts the user's games in two pager tabs, ongoing and finished, with a tab strip whose tab views
 * and selector bars follow the current page. Tapping a tab moves the pager, and onPageSelected
 * updates the tab states and sends an analytics event. A full-width popup, built once in onCreate,
 * offers the ways to create a game. The create button shows it only for a logged-in user, and each
 * choice closes the popup before starting its activity.
 */
package com.lannovik.dida.droid.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.MyGamesFragmentAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**  我的约战界面：我的进行中、已结束 */
public class MyGamesTabActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private PopupWindow popupWindow; // 点击创建约战产生的popupWindow

    private View vTab1Selector;
    private View vTab2Selector;
    private View tvTab1;
    private View tvTab2;
    private ViewPager viewPager;

    /**
     * These constants serve as pager indexes in onClick and as positions in onPageSelected.
     */
    public static final int TAB_ONGOING = 0; // 我的进行中选项卡
    public static final int TAB_FINISHED = 1; // 已结束选项卡
    private ImageView ivCreateGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_games);
        // The content view must be set before initView looks up its views; initPopupWindow
        // inflates its own layout.
        initView();
        initPopupWindow();
    }

    private void initView() {
        // The title view acts as the back button; onClick finishes the activity when it is tapped.
        TextView tvBack = (TextView) findViewById(R.id.tv_title);
        ivCreateGame = (ImageView) findViewById(R.id.iv_game_create);
        tvTab1 = findViewById(R.id.tvTab1);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        tvTab2 = findViewById(R.id.tvTab2);
        vTab2Selector = findViewById(R.id.vTab2Selector);

        MyGamesFragmentAdapter fAdapter = new MyGamesFragmentAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(fAdapter);
        // The limit equals the page count, so every page stays loaded and switching tabs does not
        // rebuild fragments.
        viewPager.setOffscreenPageLimit(fAdapter.getCount()); // 设置viewPager初始化时同时加载的子页面个数
        // ViewPager calls onPageSelected only on later page changes, not for the page shown at
        // start.
        viewPager.addOnPageChangeListener(this);

        tvBack.setOnClickListener(this);
        ivCreateGame.setOnClickListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
    }

    /** 初始化用于创建约战的类型选择（悦战、约人）的弹窗 */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_layout_create_game, null);
        TextView tvYueRen = (TextView) contentView.findViewById(R.id.tv_yue_ren);
        TextView tvYueZhan = (TextView) contentView.findViewById(R.id.tv_yue_zhan);
        TextView tvTemplate = (TextView) contentView.findViewById(R.id.tv_template);
        tvYueRen.setOnClickListener(this);
        tvYueZhan.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);

        // The popup spans the full screen width and wraps its content height.
        int width = DeviceUtils.getWidthPixels();
        popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(App.getInstance().getResources().getColor(R.color.white)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.game_popuwindow_animation);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.iv_game_create: // 点击创建约战
                // 检查登录状态，已登录才可以创建约战
                if (DidaLoginUtils.checkLoginState2(MyGamesTabActivity.this)
                        && popupWindow != null && !popupWindow.isShowing()) {
                    // Drops down below the create button; the isShowing check keeps a second tap
                    // from opening it again.
                    popupWindow.showAsDropDown(ivCreateGame);
                }
                break;
            case R.id.tv_yue_ren: // 约人
                // The popup is closed before launching so it is not left open when the user comes
                // back.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent createYueRenIntent = new Intent(MyGamesTabActivity.this, TodayGameActivity.class);
                startActivity(createYueRenIntent);
                break;
            case R.id.tv_yue_zhan: // 约战
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent createYueZhanIntent = new Intent(MyGamesTabActivity.this, CreateGameActivityFirst.class);
                startActivity(createYueZhanIntent);
                break;
            case R.id.tvTab1: // 点击选项卡
                viewPager.setCurrentItem(TAB_ONGOING);
                break;
            case R.id.tvTab2: // 点击选项卡
                viewPager.setCurrentItem(TAB_FINISHED);
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item returns true after closing the screen; other items go to the framework,
        // and its result is returned.
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: // 关闭当前
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case TAB_ONGOING:
                UmengManager.getInstance().customEvent(this, "my_game_ongoing"); // 友盟统计：使用了我的进行中
                tvTab1.setEnabled(false);
                vTab1Selector.setVisibility(View.VISIBLE);
                tvTab2.setEnabled(true);
                vTab2Selector.setVisibility(View.GONE);
                break;
            case TAB_FINISHED:
                UmengManager.getInstance().customEvent(this, "my_game_finished"); // 友盟统计：使用了已结束
                tvTab1.setEnabled(true);
                vTab1Selector.setVisibility(View.GONE);
                tvTab2.setEnabled(false);
                vTab2Selector.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
