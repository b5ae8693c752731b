/*
 * Returns a new RCPresenter on every call; no instance is shared.
 */
package com.lannovik.thirdplatform.rongcloud;

import com.lannovik.thirdplatform.rongcloud.impl.RCPresenter;

public class RCPresenterFactory {
    public static IRCPresenter createRCPresenter() {
        return new RCPresenter();
    }
}
