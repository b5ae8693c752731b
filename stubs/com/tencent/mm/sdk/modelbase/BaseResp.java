package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK response base: how WeChat answered a request.
 */
public abstract class BaseResp {

    /** Result codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** The command type answered (1 sign-in, 2 share, 5 pay). */
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        // As in the request, these keys differ from the WeChat SDK's.
        bundle.putInt("_wxstandin_command_type", getType());
        bundle.putInt("_wxstandin_resp_errcode", errCode);
        bundle.putString("_wxstandin_resp_errstr", errStr);
        bundle.putString("_wxstandin_resp_transaction", transaction);
        bundle.putString("_wxstandin_resp_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxstandin_resp_errcode");
        errStr = bundle.getString("_wxstandin_resp_errstr");
        transaction = bundle.getString("_wxstandin_resp_transaction");
        openId = bundle.getString("_wxstandin_resp_openid");
    }
}
