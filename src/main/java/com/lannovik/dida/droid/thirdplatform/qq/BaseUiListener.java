/*
 * A base QQ SDK callback: onComplete drops null or empty JSON responses and hands the rest to
 * doComplete, which subclasses override; errors and cancels are only logged.
 */
package com.lannovik.dida.droid.thirdplatform.qq;

import com.lannovik.dida.droid.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        if (null == response) {
            return;
        }
        // A response that is not a JSONObject throws ClassCastException here.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            return;
        }
        doComplete(jsonResponse);
    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
        Logger.i("qq分享：" + "code:" + e.errorCode + ";message:" + e.errorMessage + ";detail:" + e.errorDetail);
    }

    @Override
    public void onCancel() {
        Logger.i("qq分享：" + "取消分享");
    }
}
