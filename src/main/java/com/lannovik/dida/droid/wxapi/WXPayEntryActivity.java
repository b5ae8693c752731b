/*
 * Receives payment results from the WeChat SDK, turns each into a PayResultEvent on the shared
 * EventBus, shows a short toast and closes itself. Both onCreate and onNewIntent pass the current
 * intent to api.handleIntent, which calls back onReq or onResp on this activity. Only onResp acts,
 * and only for responses of the pay type.
 */
package com.lannovik.dida.droid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so handleIntent is only reached after
     * onCreate has set it.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest delivery rather than the intent that first
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            String result = null;
            // Each known errCode maps to a toast text and a matching event. Any other code falls
            // to default and posts ERR_ORTHER, so every pay response posts exactly one result
            // event.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "支付成功";
                    EventBus.getDefault().post(PayResultEvent.ERR_OK);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "认证被否决";
                    EventBus.getDefault().post(PayResultEvent.ERR_AUTH_DENIED);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "一般错误";
                    EventBus.getDefault().post(PayResultEvent.ERR_COMM);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = "发送失败";
                    EventBus.getDefault().post(PayResultEvent.ERR_SENT_FAILED);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = "不支持错误";
                    EventBus.getDefault().post(PayResultEvent.ERR_UNSUPPORT);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "支付取消";
                    EventBus.getDefault().post(PayResultEvent.ERR_USER_CANCEL);
                    break;
                default:
                    result = "未知错误";
                    EventBus.getDefault().post(PayResultEvent.ERR_ORTHER);
                    break;
            }
            // Posted after the result event for every pay response, so subscribers always see the
            // specific result first and then UPDATE.
            EventBus.getDefault().post(PayResultEvent.UPDATE);

            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

            Logger.d(TAG,"err = " + resp.errStr +";code = " + String.valueOf(resp.errCode));
            // Reached only for pay responses; responses of other types leave the activity open.
            finish();
        }
    }
}
