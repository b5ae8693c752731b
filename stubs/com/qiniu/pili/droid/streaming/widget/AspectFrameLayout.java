package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Pili streaming preview frame: a plain FrameLayout (usable from XML) that keeps
 * its show mode.
 */
public class AspectFrameLayout extends FrameLayout {

    public enum SHOW_MODE {
        FULL, REAL
    }

    private SHOW_MODE showMode = SHOW_MODE.REAL;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(SHOW_MODE mode) {
        if (mode != null) {
            showMode = mode;
        }
    }

    public SHOW_MODE getShowMode() {
        return showMode;
    }
}
