/*
 * Shows the user's gyms in two pager tabs, bookings and favourites. Tapping a tab moves the pager,
 * and an anonymous page listener disables the active tab, shows its selector bar and logs an
 * analytics event. The action bar's home item closes the screen.
 */
package com.lannovik.dida.droid.ui.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyGymsFragmentAdapter;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;

/**  我的球馆界面：我的预定、我的关注 */
public class MyGymsTabActivity extends FragmentActivity implements View.OnClickListener {
    private View vTab1Selector;
    private View vTab2Selector;
    private View tvTab1;
    private View tvTab2;
    private ViewPager viewPager;

    public static final int TAB_ORDERED = 0; // 我的预定选项卡
    public static final int TAB_FAVORITE = 1; // 我的关注选项卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gyms);
        // Home-as-up makes the action bar icon deliver android.R.id.home to onOptionsItemSelected,
        // which finishes the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is fixed to the bookings label and does not change with the selected tab.
        setTitle("我的预定");
        tvTab1 = findViewById(R.id.tvTab1);
        vTab1Selector = findViewById(R.id.vTab1Selector);
        tvTab2 = findViewById(R.id.tvTab2);
        vTab2Selector = findViewById(R.id.vTab2Selector);

        tvTab1.setOnClickListener( this);
        tvTab2.setOnClickListener(this);

        MyGymsFragmentAdapter fAdapter = new MyGymsFragmentAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(fAdapter);
        // The limit equals the page count, so both pages stay loaded.
        viewPager.setOffscreenPageLimit(fAdapter.getCount()); // 设置viewPager初始化时同时加载的子页面个数
        // The listener is added after setAdapter and is not called for the initial page, so the
        // tab states change only on later page switches.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The same tab-strip rule as the games screen: the active tab is disabled with its
                // selector bar visible, and the other tab is enabled with its bar hidden.
                switch (position) {
                    case TAB_ORDERED:
                        UmengManager.getInstance().customEvent(MyGymsTabActivity.this, "my_gym_ordered");// 友盟统计：使用了我的预定
                        tvTab1.setEnabled(false);
                        vTab1Selector.setVisibility(View.VISIBLE);
                        tvTab2.setEnabled(true);
                        vTab2Selector.setVisibility(View.GONE);
                        break;
                    case TAB_FAVORITE:
                        UmengManager.getInstance().customEvent(MyGymsTabActivity.this, "my_gym_favorite"); // 友盟统计：使用了我的关注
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
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab1: // 点击选项卡
                // The TAB_ constants double as pager indexes.
                viewPager.setCurrentItem(TAB_ORDERED);
                break;
            case R.id.tvTab2: // 点击选项卡
                viewPager.setCurrentItem(TAB_FAVORITE);
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
}
