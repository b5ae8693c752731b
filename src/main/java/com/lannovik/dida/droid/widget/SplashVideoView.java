/*
 * Replaces VideoView's measuring, which keeps the video's aspect ratio, so the view takes whatever
 * size the layout gives and the picture is stretched to fill it.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 启动页播放开场动画的 VideoView：铺满给定的区域（不按视频比例留黑边）。
 */
public class SplashVideoView extends VideoView {

    public SplashVideoView(Context context) {
        super(context);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, an EXACTLY or AT_MOST spec yields its full size, and an UNSPECIFIED
        // spec yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
