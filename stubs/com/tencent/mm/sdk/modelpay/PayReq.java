package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK pay request: the signed prepay order the app hands to WeChat.
 */
public class PayReq extends BaseReq {

    public static final int COMMAND_TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return COMMAND_TYPE;
    }

    @Override
    public boolean checkArgs() {
        return notEmpty(appId) && notEmpty(partnerId) && notEmpty(prepayId) && notEmpty(nonceStr)
                && notEmpty(timeStamp) && notEmpty(packageValue) && notEmpty(sign)
                && (extData == null || extData.length() <= 1024);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    @Override
    public void toBundle(Bundle bundle) {
        // Unlike the WeChat SDK, whose pay keys start with _wxapi_payreq_, this stub uses its own
        // key prefix, so WeChat could not read this bundle.
        super.toBundle(bundle);
        bundle.putString("_wxstandin_payreq_appid", appId);
        bundle.putString("_wxstandin_payreq_partnerid", partnerId);
        bundle.putString("_wxstandin_payreq_prepayid", prepayId);
        bundle.putString("_wxstandin_payreq_noncestr", nonceStr);
        bundle.putString("_wxstandin_payreq_timestamp", timeStamp);
        bundle.putString("_wxstandin_payreq_packagevalue", packageValue);
        bundle.putString("_wxstandin_payreq_sign", sign);
        bundle.putString("_wxstandin_payreq_extdata", extData);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        appId = bundle.getString("_wxstandin_payreq_appid");
        partnerId = bundle.getString("_wxstandin_payreq_partnerid");
        prepayId = bundle.getString("_wxstandin_payreq_prepayid");
        nonceStr = bundle.getString("_wxstandin_payreq_noncestr");
        timeStamp = bundle.getString("_wxstandin_payreq_timestamp");
        packageValue = bundle.getString("_wxstandin_payreq_packagevalue");
        sign = bundle.getString("_wxstandin_payreq_sign");
        extData = bundle.getString("_wxstandin_payreq_extdata");
    }
}
