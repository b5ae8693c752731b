/*
 * Callback interface through which a banner view's click is delivered along with the Banner it
 * shows.
 */
package com.lannovik.dida.droid.ui.banner;

import android.view.View;

public interface BannerCallback{
    /**
     * Banner点击时的回调
     * @param view Banner所对应的view对象
     */
    public void onBannerItemClick(View view, Banner banner);
}
