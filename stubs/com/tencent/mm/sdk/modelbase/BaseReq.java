package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK request base: what the app asks WeChat to do.
 */
public abstract class BaseReq {

    public String transaction;
    public String openId;

    /** The command type (1 sign-in, 2 share, 5 pay). */
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        // The WeChat SDK uses other keys, so these bundles don't match its own.
        bundle.putInt("_wxstandin_command_type", getType());
        bundle.putString("_wxstandin_req_transaction", transaction);
        bundle.putString("_wxstandin_req_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxstandin_req_transaction");
        openId = bundle.getString("_wxstandin_req_openid");
    }
}
