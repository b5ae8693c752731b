/*
 * On each broadcast it receives, creates a WeChat API handle for the receiving context and
 * registers Constants.APP_ID with it; the handle is not kept afterwards.
 */
package com.lannovik.thirdplatform.pay.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Registers the app with WeChat when the broadcast is received.
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }
}
