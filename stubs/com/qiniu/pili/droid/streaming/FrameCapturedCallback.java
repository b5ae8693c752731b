package com.qiniu.pili.droid.streaming;

import android.graphics.Bitmap;

/**
 * Stand-in for the Pili streaming screenshot callback.
 */
public interface FrameCapturedCallback {
    void onFrameCaptured(Bitmap bitmap);
}
