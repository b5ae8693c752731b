/*
 * Full-screen swipeable image viewer that reads an array of image URLs and a starting index from
 * the launching intent. A ViewPager backed by the inner adapter builds one drawee view per URL,
 * while a page-change listener updates the "n of m" label and sets the checkbox from a per-image
 * boolean array; the checkbox listener writes back into that array for the page shown. In dynamic
 * mode the checkbox is hidden and a long press saves the loaded image. Otherwise tapping an image,
 * like the back key, returns the boolean array as the result and closes with a zoom animation.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;

/**
 * 相册预览
 */
public class ImageViewerActivity extends DidaBaseActivity {

    /**
     * intent data key
     */
    public static final String PARAM_URLS = "param_urls";
    /**
     * Starting page index, read with a default of 0; the next key carries the selection array in
     * the returned result.
     */
    public static final String PARAM_VIEW_PAGE_INDEX = "param_index";
    public static final String PICTURE_IS_SELECTED = "picture_is_selected";
    /**
     * This array is only checked for being non-empty; every page loads its image from the main URL
     * array.
     */
    public static final String PARAM_PREVIEW_URLS = "preview_url";
    public static final String PARAM_IS_DYNAMIC = "param_is_dynamic";

    /**
     * 布局文件的容器对象
     */
    private LayoutInflater layoutInflater;
    /**
     * 当前页图片的位置标签对象
     */
    private TextView textView;

    /**
     * 查看的图片的URL字符串集合
     */
    String[] urls = new String[]{};
    String[] preview_urls = new String[]{};
    /**
     * 标识位置position的图片是否被选中
     */
    private boolean[] isSelect;
    /**
     * 图片是否选中的标签
     */
    private CheckBox check_item;

    /**
     * 标识当前位置position
     */
    private int currentPosition;

    /**
     * When true, the checkbox is hidden and pages get long-press saving instead of tap-to-return.
     */
    private boolean isDynamicDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_view_pager);
        // 获得布局文件的对象
        layoutInflater = LayoutInflater.from(this);
        // 获取显示那张照片的位置
        Intent data = getIntent();
        urls = data.getStringArrayExtra(PARAM_URLS);
        preview_urls = data.getStringArrayExtra(PARAM_PREVIEW_URLS);
        isDynamicDetail = data.getBooleanExtra(PARAM_IS_DYNAMIC, false);
        check_item = (CheckBox) findViewById(R.id.check_item);
        if (isDynamicDetail) {
            check_item.setVisibility(View.GONE);
        }
        // The start index also seeds currentPosition, because onPageSelected may not fire for the
        // first page shown.
        final int index = data.getIntExtra(PARAM_VIEW_PAGE_INDEX, 0);
        currentPosition = index;
        // Both arrays need at least one entry; if either is empty no adapter is set, isSelect
        // stays null and the checkbox gets no listener.
        if (preview_urls.length > 0 && urls.length > 0) {
            ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
            textView = (TextView) findViewById(R.id.viewpager_tvPositionLabel);
            // A single image hides the label; e.g. index 2 with 5 URLs shows position 3 of total 5
            // through the format string.
            if (urls.length <= 1) {
                textView.setVisibility(View.GONE);
            } else {
                String info = String.format(getResources().getString(R.string.image_slide_position), index + 1, urls.length);
                textView.setText(info);
            }
            // Every image starts selected, so the checkbox ends up checked whenever there is at
            // least one URL.
            isSelect = new boolean[urls.length];
            for (int i = 0; i < urls.length; i++) {
                isSelect[i] = true;
                check_item.setChecked(true);
            }
            // The adapter is set before setCurrentItem so the requested index falls within
            // getCount.
            mViewPager.setAdapter(new SamplePagerAdapter());
            mViewPager.setCurrentItem(index);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // 设置显示第几张图片自增1
                    if (urls.length <= 1) {
                        textView.setVisibility(View.GONE);
                    } else {
                        String info = String.format(getResources().getString(R.string.image_slide_position), position + 1, urls.length);
                        textView.setText(info);
                    }
                    // currentPosition is updated before the checkbox is set, so the change
                    // listener, which setChecked triggers, writes the restored value into the new
                    // page's slot and not the old one.
                    currentPosition = position;
                    if (isSelect[currentPosition]) {
                        check_item.setChecked(true);
                    } else {
                        check_item.setChecked(false);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Toggling stores the state for whichever page currentPosition points at, which the
            // page listener keeps in step.
            check_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSelect[currentPosition] = isChecked;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the enclosing activity's urls and flags directly, so getCount follows the length of
     * urls.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The screen width is passed to the loader as the maximum image width.
            final int maxWidth = DeviceUtils.getWidthPixels();
            final SimpleDraweeView simpleDraweeView = new SimpleDraweeView(ImageViewerActivity.this);
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity and destroyItem can cast and remove it.
            container.addView(simpleDraweeView);
            if (isDynamicDetail) {
                ImageLoader.getInstance().display(simpleDraweeView, urls[position], maxWidth, new ImageLoader.LoadCallbackListener() {
                    @Override
                    public void onFinish() {
                        // The long-press listener is attached in the load callback, after the
                        // loader reports finish; returning false leaves the long click unconsumed.
                        simpleDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ImageLoader.getInstance().saveImage(ImageViewerActivity.this, simpleDraweeView, urls[position]);
                                return false;
                            }
                        });
                    }
                });


            } else {
                ImageLoader.getInstance().display(simpleDraweeView, urls[position], maxWidth);

                // Outside dynamic mode a tap ends the viewer and returns the current selections.
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResultData();
                    }
                });
            }
            return simpleDraweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Puts the whole selection array in the result with RESULT_OK and finishes; the transition
     * override comes after finish so it applies to this closing.
     */
    private void setResultData() {
        // 返回图片是否被选中
        Intent data = new Intent();
        data.putExtra(PICTURE_IS_SELECTED, isSelect);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_zoom_out, R.anim.anim_zoom_out_dismiss);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back is consumed and also returns RESULT_OK with the selections; other keys go to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                setResultData();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
