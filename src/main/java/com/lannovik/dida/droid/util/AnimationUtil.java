/*
 * Builds a fade from full to half opacity over one second that repeats without end (a repeat count
 * of -1), returning a new animation on each call.
 */
package com.lannovik.dida.droid.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {
    public static AlphaAnimation getAlphaAnimation(){
        AlphaAnimation aa = new AlphaAnimation(1, 0.5f);
        aa.setDuration(1000);
        aa.setRepeatCount(-1);
        return aa;
    }
}
