/*
 * Gives callers the IUMPresenter interface while building a new UMPresenter on each call.
 */
package com.lannovik.dida.droid.thirdplatform.umeng;

import com.lannovik.dida.droid.thirdplatform.umeng.impl.UMPresenter;

/**
 * 创建三方平台presenter
 */
public class UMPresenterFactory {

    public static IUMPresenter createUMPresenter() {
        return new UMPresenter();
    }
}
