package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK pay answer.
 */
public class PayResp extends BaseResp {

    public String prepayId;
    public String returnKey;
    public String extData;

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return PayReq.COMMAND_TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // These keys differ from the WeChat SDK's _wxapi_payresp_ keys, so a real pay answer is
        // not read.
        super.toBundle(bundle);
        bundle.putString("_wxstandin_payresp_prepayid", prepayId);
        bundle.putString("_wxstandin_payresp_returnkey", returnKey);
        bundle.putString("_wxstandin_payresp_extdata", extData);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString("_wxstandin_payresp_prepayid");
        returnKey = bundle.getString("_wxstandin_payresp_returnkey");
        extData = bundle.getString("_wxstandin_payresp_extdata");
    }
}
