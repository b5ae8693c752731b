/*
 * Base RxJava subscriber for Retrofit calls that turns failures into user messages and passes only
 * successful values to the abstract onSuccess. onNext checks ResponseData values for an error flag
 * and sends those to onError. Subclasses therefore handle only successes, while network errors,
 * HTTP errors and error responses get their messages shown here.
 */
package com.lannovik.dida.droid.rest;

import android.content.Context;
import android.text.TextUtils;

import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * 对Subscriber再一次封装. 使用RxJava 来使用Retrofit.
 *
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {
    private Context mContext;

    /**
     * The context is used only for the 401 dialog; the toasts go through ToastUtil without it.
     */
    public RxSubscriber(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCompleted(){

    }

    @Override
    public void onError(Throwable e) {
        String errorMsg = null;
        if (e instanceof HttpException) {
            // A 401 shows a dialog and leaves errorMsg null, so no toast follows. Any code not
            // listed, such as 404 or 502, gets the generic network message. The status code is
            // logged for every HTTP failure.
            switch (((HttpException) e).code()) {
                case 401:
                    DidaDialogUtils.showConnectionErrorAlert(mContext, "登陆超时，请重新登陆！");
                    break;
                case 403:
                    errorMsg = "没有权限！";
                    break;
                case 400:
                    errorMsg = "输入有误，请重新输入！";
                    break;
                case 500:
                    errorMsg = "服务器有点小情绪！";
                    break;
                default:
                    errorMsg = "网络好像不太给力啊！";
                    break;
            }
            Logger.e("onError" + ": " + ((HttpException) e).code(), e.getMessage());
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showShort(errorMsg);
            }
        } else if (e instanceof SocketTimeoutException) {
            ToastUtil.showShort("网络好像不太给力啊！");
        } else if (e instanceof ConnectException) {
            ToastUtil.showShort("网络好像不太给力啊！");
        } else if (e instanceof UnknownHostException) {
            ToastUtil.showShort("网络好像不太给力啊！");
        } else {
            ToastUtil.showShort("抱歉,系统发生未知异常");
        }
        // Exception types other than those above show a generic message to the user.
        e.printStackTrace();
    }

    @Override
    public void onNext(T t) {
        if (t instanceof ResponseData) {
            ResponseData response = (ResponseData) t;
            // An error ResponseData never reaches onSuccess. The plain Throwable sent to onError
            // falls to its generic branch, which shows the unknown-error message.
            if (response.isError()) {
                Throwable e = new Throwable("抱歉,系统发生未知异常");
                onError(e);
                return;
            }
        }
        onSuccess(t);
    }

    public abstract void onSuccess(T t);
}
