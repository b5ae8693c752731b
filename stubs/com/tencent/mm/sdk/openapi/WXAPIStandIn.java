package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the WeChat SDK API object (and for the WeChat app behind it). The app is taken as
 * installed. Every request the app sends is kept ({@link #getSentRequests()}) and answered the way
 * WeChat answers: by opening the app's own {@code <package>.wxapi.WXEntryActivity} (sign-in,
 * share) or {@code <package>.wxapi.WXPayEntryActivity} (pay) with the answer in the intent, which
 * {@link #handleIntent(Intent, IWXAPIEventHandler)} hands to the activity's handler.
 * <ul>
 * <li>Sign-in succeeds with a fresh random code; share succeeds.</li>
 * <li>Pay is NOT paid: the answer is {@link BaseResp.ErrCode#ERR_USER_CANCEL} unless a test set
 * another result with {@link #setNextPayResult(int)} (the app itself never calls it).</li>
 * </ul>
 * A request whose arguments are incomplete is refused (false) and gets no answer.
 */
public class WXAPIStandIn implements IWXAPI {

    private static final String EXTRA_MARK = "_wxstandin_command_type";

    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static Integer nextPayResult;

    private final Context context;
    /**
     * Kept but never read here; the WeChat SDK checks WeChat's signature when it is true.
     */
    private final boolean checkSignature;
    private String appId;
    private boolean registered;

    WXAPIStandIn(Context context, String appId, boolean checkSignature) {
        this.context = context;
        this.appId = appId;
        this.checkSignature = checkSignature;
    }

    // ---- test hooks

    /** The requests sent through any API object, oldest first. */
    public static List<BaseReq> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<BaseReq>(sentRequests);
        }
    }

    /** The last request sent, or null. */
    public static BaseReq getLastRequest() {
        synchronized (sentRequests) {
            return sentRequests.isEmpty() ? null : sentRequests.get(sentRequests.size() - 1);
        }
    }

    public static void clearSentRequests() {
        synchronized (sentRequests) {
            sentRequests.clear();
        }
    }

    /** Test hook: forgets the kept requests and any pay result set but not used yet. */
    public static void reset() {
        clearSentRequests();
        synchronized (WXAPIStandIn.class) {
            nextPayResult = null;
        }
    }

    /**
     * Test hook only: the error code the next pay request is answered with (0 = paid). Used once;
     * after that pay requests are answered "user cancelled" again.
     */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        Integer r = nextPayResult;
        nextPayResult = null;
        return r == null ? BaseResp.ErrCode.ERR_USER_CANCEL : r;
    }

    // ---- IWXAPI

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) {
            this.appId = appId;
        }
        registered = this.appId != null && !this.appId.isEmpty();
        return registered;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isCheckSignature() {
        return checkSignature;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        synchronized (sentRequests) {
            sentRequests.add(req);
        }
        BaseResp resp;
        String entry;
        if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.errCode = takePayResult();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            entry = ".wxapi.WXEntryActivity";
        } else {
            return true;
        }
        resp.transaction = req.transaction;
        resp.openId = req.openId;
        answer(resp, entry);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_MARK)) {
            return false;
        }
        Bundle extras = intent.getExtras();
        BaseResp resp;
        switch (extras.getInt(EXTRA_MARK)) {
            case SendAuth.COMMAND_TYPE:
                resp = new SendAuth.Resp(extras);
                break;
            case SendMessageToWX.COMMAND_TYPE:
                resp = new SendMessageToWX.Resp(extras);
                break;
            case PayReq.COMMAND_TYPE:
                resp = new PayResp(extras);
                break;
            default:
                return false;
        }
        handler.onResp(resp);
        return true;
    }

    private void answer(BaseResp resp, String entryActivity) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + entryActivity));
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The app has no such entry activity: nobody to answer.
        }
    }
}
