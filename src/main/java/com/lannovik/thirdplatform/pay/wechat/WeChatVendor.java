/*
 * Starts a WeChat payment. pay turns the order's prepay parameters into a PayReq, then registers
 * the app and sends that request through a newly created WeChat API handle.
 */
package com.lannovik.thirdplatform.pay.wechat;

import android.app.Activity;

import com.lannovik.dida.droid.bean.PrepayParameters;
import com.lannovik.thirdplatform.pay.Order;
import com.lannovik.thirdplatform.pay.PayCallback;
import com.lannovik.thirdplatform.pay.Vendor;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatVendor implements Vendor {
    /**
     * Replaced on every pay call, so it holds only the handle from the latest payment.
     */
    private IWXAPI msgApi;

    @Override
    public void pay(Activity activity, Order order, PayCallback callback) {
        PayReq req = genPayReq(order.getPrepayParameters());
        msgApi = WXAPIFactory.createWXAPI(activity, null);
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * Copies the prepay id, package, nonce, timestamp and signature unchanged from the prepay
     * parameters, and takes the app and merchant ids from Constants.
     */
    private PayReq genPayReq(PrepayParameters prepay) {
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = prepay.getPrepay_id();
        req.packageValue = prepay.getPackageValue();
        req.nonceStr = prepay.getNonceStr();
        req.timeStamp = prepay.getTimeStamp();
        req.sign = prepay.getPaySign();
        return req;
    }
}
