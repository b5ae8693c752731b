/*
 * Measures the list against an effectively unlimited AT_MOST height, so ListView sizes itself to
 * all its rows and the enclosing container does the scrolling.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不自己滚动的 ListView：高度按全部列表项撑开，用在 ScrollView 等可滚动的容器里。
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec stores its mode in the top two bits
        // of the int.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
