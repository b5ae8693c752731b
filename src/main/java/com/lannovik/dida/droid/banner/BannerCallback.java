/*
 * Declares a single callback that receives a clicked view and its Banner.
 */
package com.lannovik.dida.droid.banner;

import android.view.View;

/**
 * <p>Feature: Banner回调</p>
 */
public interface BannerCallback {
    public void onBannerItemClick(View view, Banner banner);
}
