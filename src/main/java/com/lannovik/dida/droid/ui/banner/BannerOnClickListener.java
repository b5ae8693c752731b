/*
 * Binds one banner to the view that shows it: banner and callback are fixed at construction, and
 * each tap forwards the tapped view and that banner to the host.
 */
package com.lannovik.dida.droid.ui.banner;

import android.view.View;

/**
 * Banner图片的点击事件，交给宿主设置的BannerCallback处理
 */
public class BannerOnClickListener implements View.OnClickListener {

    private final BannerCallback mCallback;
    private final Banner mBanner;

    public BannerOnClickListener(BannerCallback callback, Banner banner) {
        mCallback = callback;
        mBanner = banner;
    }

    @Override
    public void onClick(View v) {
        // Without a host callback the tap does nothing.
        if (mCallback != null) {
            mCallback.onBannerItemClick(v, mBanner);
        }
    }
}
