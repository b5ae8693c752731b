/*
 * Static helper that builds a Transformer; passing it to compose applies the same two scheduler
 * calls to any Observable.
 */
package com.lannovik.dida.droid.rest;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RxJava 线程切换的工具类: 网络请求在 io 线程执行, 结果回到主线程.
 * 用法: apiService.xxx().compose(RxJavaHelper.&lt;T&gt;observeOnMainThread()).subscribe(...)
 */
public final class RxJavaHelper {

    private RxJavaHelper() {
    }

    /**
     * 在 io 线程订阅, 在 Android 主线程观察.
     */
    public static <T> Observable.Transformer<T, T> observeOnMainThread() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn chooses where the source starts its work, the io pool, and observeOn
                // moves delivery to the main thread, so subscribers may update views.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
