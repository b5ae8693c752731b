package com.lannovik.thirdplatform.umeng;

import com.lannovik.thirdplatform.umeng.impl.UMPresenter;

/**
 * UMPresenterFactory
 */
public class UMPresenterFactory {
    /**
     * 创建新的 UMPresenter 实例
     *
     * @return 实例
     */
    public static IUMPresenter createUMPresenter() {
        // Every call builds a new presenter, so presenters keep no state between calls.
        return new UMPresenter();
    }
}
