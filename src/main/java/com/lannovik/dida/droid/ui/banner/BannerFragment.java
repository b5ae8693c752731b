/*
 * Shows a carousel of Banner images taken from a Bundle given through setData or restored from
 * saved state. When there is more than one banner, the list is wrapped with a copy of the last
 * banner in front and a copy of the first at the end, so paging can loop; one view is built per
 * wrapped entry and one indicator dot per real banner. Auto-scroll starts and stops with resume,
 * pause, hidden state and user visibility, but only when more than one view exists. setData and
 * setCallback take effect only if called before the views are first built in onCreateView.
 */
package com.lannovik.dida.droid.ui.banner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;

import java.util.ArrayList;

/**
 * 首页轮播图Fragment
 */
public class BannerFragment extends DidaBaseFragment {

    /**
     * 页面自动跳转间隔，单位毫秒
     */
    private static final int AUTO_SCROLL_INTERVAL = 5000;

    /**
     * 保存键值为"keyBannerFragmentData"的Bundle数据，可以包含以下数据
     * mData.putInt("keyWidth", 999);//轮播图的宽度，配合KEY_HEIGHT使用，如果不设置则默认以屏幕宽度为轮播图宽度
     * mData.putInt("keyHeight", 123);//轮播图的高度，配合KEY_WIDTH使用，如果不存在则默认以屏幕宽度的40%为高度
     * mData.putSerializable("keyBannerList", list);//轮播图要显示的Banner列表
     */
    private static final String KEY_DATA = "keyBannerFragmentData";

    /**
     * 轮播图宽度键值
     */
    public static final String KEY_WIDTH = "keyWidth";
    /**
     * 轮播图高度键值
     */
    public static final String KEY_HEIGHT = "keyHeight";
    /**
     * 要显示的轮播图Banner列表键值
     */
    public static final String KEY_BANNER_LIST = "keyBannerList";

    /**
     * Restored from saved state in onCreateView and written back in onSaveInstanceState.
     */
    private Bundle mData = null;// 本Fragment要显示的轮播数据
    private BannerViewPager mViewPager;
    private LinearLayout mIndicatorContainer;// 小圆点所在的LinearLayout容器
    /**
     * Parallel to mBannerList by index. With n > 1 banners it holds n + 2 views.
     */
    private ArrayList<SimpleDraweeView> mBannerViewList = new ArrayList<SimpleDraweeView>();
    /**
     * After addFirstAndLast this is a new list of n + 2 entries, so the list stored in mData is
     * left unchanged.
     */
    private ArrayList<Banner> mBannerList;
    private View mRootView = null;
    private BannerCallback mCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 由于Fragment被回收之后，要判断Banner数据是哪里来的，即传递过来的数据和savedInstanceState的数据可能不一致
        if (null != savedInstanceState) {
            Bundle bundle = savedInstanceState.getBundle(KEY_DATA);
            if (null != bundle) {
                mData = bundle;
            }
        }

        int mWidth;
        int mHeight;

        // 如果传值过来了就使用传进来的带的轮播数据
        if (null != mData) {
            mWidth = mData.getInt(KEY_WIDTH);
            mHeight = mData.getInt(KEY_HEIGHT);

            // A missing or zero size falls back to the screen width with 40% of it as height; for
            // example, 1080 gives 432.
            if (mWidth == 0 || mHeight == 0) {
                mWidth = DeviceUtils.getWidthPixels();
                mHeight = (int) (mWidth * 0.4);
            }
            // If the list is absent this is null, and onBannerListRequestCompleted then hides the
            // pager.
            mBannerList = (ArrayList<Banner>) mData.getSerializable(KEY_BANNER_LIST);

        } // 如果没有传递数据过来，就不显示轮播图
        else {
            mWidth = DeviceUtils.getWidthPixels();
            mHeight = (int) (mWidth * 0.4);
        }
        // Views are built only once per fragment instance. Later onCreateView calls return the
        // same root view.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_banner, container, false);
            mViewPager = (BannerViewPager)mRootView.findViewById(R.id.bannerViewPager);
            // 设置ViewPager的宽高
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
            params.width = mWidth;
            params.height = mHeight;
            mViewPager.setLayoutParams(params);

            mIndicatorContainer = (LinearLayout)mRootView.findViewById(R.id.bannerIndicatorContainer);
            // 显示轮播图
            onBannerListRequestCompleted();
        }
        return mRootView;
    }

    /**
     * Each BannerOnClickListener captures the callback when its view is built, so this must be
     * called before onCreateView.
     */
    public void setCallback(BannerCallback callback){
        mCallback = callback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 用于保存序列化的数据，当Fragment因为内存不足等原因被回收时，用于重新创建Fragment时候的数据恢复
        if (null != mData) {
            outState.putBundle(KEY_DATA, mData);
        }
    }

    public void setData(Bundle bundle) {
        mData = bundle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 如果mRootView不为空，从它的父布局中移除
        if (null != mRootView) {
            // The root view is kept across onDestroyView and returned again later. It is detached
            // here because a view that still has a parent cannot be added to another one.
            ViewParent vp = mRootView.getParent();
            if (null != vp) {
                ((ViewGroup) vp).removeView(mRootView);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // 如果轮播页面不为空，同时页面列表至少包含两个页面以上时，轮播页面停止自动滚动
        if (null != mViewPager && null != mBannerViewList && mBannerViewList.size() > 1) {
            mViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果轮播页面不为空，同时页面列表至少包含两个页面以上时，轮播页面开始自动滚动
        if (null != mViewPager && null != mBannerViewList && mBannerViewList.size() > 1) {
            mViewPager.startAutoScroll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);// 判断Banner所在的ViewPager不为空的时候，就让它进行自动滚动
        if (null != mViewPager && null != mBannerViewList && mBannerViewList.size() > 1) {
            if (!hidden) {
                mViewPager.startAutoScroll();
            } else {
                mViewPager.stopAutoScroll();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可视时轮播页面自动滚动，不可视时停止滚动
        if (null != mViewPager && null != mBannerViewList && mBannerViewList.size() > 1) {
            if (isVisibleToUser) {
                // 可视
                mViewPager.startAutoScroll();
            } else {
                // 不可视
                mViewPager.stopAutoScroll();
            }
        }
    }

    public void onBannerListRequestCompleted() {
        // A null or empty list hides the pager and builds no views.
        if (mBannerList == null) {
            mViewPager.setVisibility(View.GONE);
        }
        else if (mBannerList.size() == 0) {
            mViewPager.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            // 首先应该添加count - 1和第一个Banner
            addFirstAndLast();

            // 设置布局参数
            LinearLayout.LayoutParams indicatorParams = getIndicatorViewLayoutParams();

            int len = mBannerList.size();
            for(int i= 0; i < len; i++) {
                Banner banner = mBannerList.get(i);
                // 当数据源不为空时，初始化轮播的View
                if(banner != null) {
                    addBannerView(banner);
                    // 它大于1时，除开添加的mBannerList[0]和[count - 1]之外，其他的都要添加小点
                    if(len > 1 && i != 0 && i != len - 1) {
                        addIndicatorView(indicatorParams);
                    }
                }
            }
            setViewPagerAttributes();
        }
    }

    private void setViewPagerAttributes() {
        OnBannerPageChangeListener listener = new OnBannerPageChangeListener(mViewPager, mIndicatorContainer, mBannerViewList, mBannerList);
        mViewPager.setOnPageChangeListener(listener);
        // 初始化轮播的最初基本数据
        BannerPagerAdapter mAdapter = new BannerPagerAdapter(getActivity(), mBannerViewList, mBannerList);
        mViewPager.setAdapter(mAdapter);
        if(mBannerList.size() > 1) {
            // Half of the view count; for example, 5 views give a limit of 2.
            mViewPager.setOffscreenPageLimit(mBannerViewList.size() / 2);
            // Index 1 is the first real banner, which leaves a wrapped copy on each side of it.
            mViewPager.setCurrentItem(1, false);// 让左右都有View
            // 自动处理页面跳转
            mViewPager.setAutoScrollInterval(AUTO_SCROLL_INTERVAL);
            mViewPager.startAutoScroll();
        } else if (mBannerList.size() == 1) {
            // A single banner is not wrapped and never auto-scrolls, and its image is also loaded
            // here directly.
            mViewPager.setCurrentItem(0);
            if (mBannerList.get(0) != null) {
                ImageLoader.getInstance().display(mBannerViewList.get(0), mBannerList.get(0).getPictureUrl());
            }
        }
    }

    private void addFirstAndLast() {
        if(mBannerList != null && mBannerList.size() > 1) {
            mBannerList = new ArrayList<Banner>(mBannerList);
            Banner first = mBannerList.get(0);
            Banner last = mBannerList.get(mBannerList.size() - 1);
            mBannerList.add(0, last);
            mBannerList.add(first);
        }
    }

    private void addBannerView(Banner banner) {
        // 实例化每个添加的ImageView，设置好属性并设置点击监听器，最后添加到list容器中
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
        ViewGroup.LayoutParams bannerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        simpleDraweeView.setLayoutParams(bannerParams);
        simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
        simpleDraweeView.setOnClickListener(new BannerOnClickListener(mCallback, banner));
        mBannerViewList.add(simpleDraweeView);
    }

    private LinearLayout.LayoutParams getIndicatorViewLayoutParams() {
        LinearLayout.LayoutParams indicatorParams;// 设置布局参数
        indicatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER;
        // A 5 dp left margin converted to pixels for each dot.
        indicatorParams.leftMargin = DeviceUtils.dp2px(getActivity(), 5f);
        return indicatorParams;
    }

    /**
     * 动态生成的初始化使用小圆点
     * @param indicatorParams 小圆点使用的布局参数
     */
    private void addIndicatorView(android.widget.LinearLayout.LayoutParams indicatorParams) {
        ImageView indicatorView = new ImageView(getActivity());
        indicatorView.setLayoutParams(indicatorParams);
        indicatorView.setBackgroundResource(R.drawable.icon_indicator_normal);
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        indicatorView.setImageResource(R.drawable.icon_indicator_normal);
        mIndicatorContainer.addView(indicatorView);
    }
}
