package com.lannovik.dida.droid.thirdplatform.umeng.impl;

import android.app.Dialog;

/**
 * Holds only a log tag and a dialog reference; no behaviour is defined here.
 */
public class UMPresenter {
    private static final String TAG = "tag-dida";

    private Dialog dialog;
}
