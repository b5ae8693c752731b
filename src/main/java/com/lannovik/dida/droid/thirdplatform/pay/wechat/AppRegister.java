/*
 * Registers the app with the WeChat SDK under Constants.APP_ID whenever a broadcast arrives,
 * building a fresh IWXAPI for each delivery.
 */
package com.lannovik.dida.droid.thirdplatform.pay.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }
}
