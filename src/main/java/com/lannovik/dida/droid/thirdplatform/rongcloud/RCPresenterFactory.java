/*
 * Returns a new RCPresenter as IRCPresenter on every call; nothing is cached.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import com.lannovik.dida.droid.thirdplatform.rongcloud.impl.RCPresenter;

public class RCPresenterFactory {
    public static IRCPresenter createRCPresenter() {
        return new RCPresenter();
    }
}
