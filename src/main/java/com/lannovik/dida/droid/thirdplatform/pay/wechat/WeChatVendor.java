/*
 * Implements the Vendor payment contract for WeChat. pay builds a PayReq from the order's prepay
 * parameters plus the app id and merchant number in Constants. It then registers the app on a new
 * IWXAPI bound to the paying activity and sends the request.
 */
package com.lannovik.dida.droid.thirdplatform.pay.wechat;

import android.app.Activity;

import com.lannovik.dida.droid.bean.PrepayParameters;
import com.lannovik.dida.droid.thirdplatform.pay.Order;
import com.lannovik.dida.droid.thirdplatform.pay.PayCallback;
import com.lannovik.dida.droid.thirdplatform.pay.Vendor;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatVendor implements Vendor {
    @Override
    public void pay(Activity payActivity, Order order, PayCallback callback) {
        // The order must carry prepay parameters, because every request field except appId and
        // partnerId is copied from them.
        PayReq req = genPayReq(order.getPrepayParameters());
        IWXAPI msgApi = WXAPIFactory.createWXAPI(payActivity, null);
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * The sign is taken as given and nothing is signed here, so it has to match the copied prepay,
     * package, nonce and timestamp values exactly.
     */
    private PayReq genPayReq(PrepayParameters prepayParameters) {
        PayReq payReq = new PayReq();
        payReq.appId           = Constants.APP_ID;//`appId`
        payReq.partnerId       = Constants.MCH_ID;//`商户号`
        payReq.prepayId        = prepayParameters.getPrepay_id();//`预支付订单`
        payReq.packageValue    = prepayParameters.getPackageValue();//`扩展字段`
        payReq.nonceStr        = prepayParameters.getNonceStr();//`随机字符串`
        payReq.timeStamp       = prepayParameters.getTimeStamp();
        payReq.sign            = prepayParameters.getPaySign();//`签名`
        return payReq;
    }
}
