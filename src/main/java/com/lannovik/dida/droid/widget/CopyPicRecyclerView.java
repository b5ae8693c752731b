/*
 * Adds no behavior to RecyclerView; both constructors only pass through, and the one taking
 * attributes is the one XML inflation uses.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 选择视频封面时横向排列视频帧图片的列表（布局管理器和适配器由页面设置）。
 */
public class CopyPicRecyclerView extends RecyclerView {

    public CopyPicRecyclerView(Context context) {
        super(context);
    }

    public CopyPicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
