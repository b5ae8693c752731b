package com.lannovik.dida.droid.ui.banner;

import android.view.View;

/**
 * Click listener of one banner slide: hands the tapped view and its banner to the host's
 * BannerCallback. A null callback ignores the tap.
 */
public class BannerOnClickListener implements View.OnClickListener {

    private final BannerCallback callback;
    private final Banner banner;

    public BannerOnClickListener(BannerCallback callback, Banner banner) {
        this.callback = callback;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onBannerItemClick(v, banner);
        }
    }
}
