/*
 * Holds one WeChat IWXAPI for login and webpage sharing. init creates and registers the API with
 * the app id, and every other instance method uses that api field, so init must run first. login
 * sends an auth request for the snsapi_userinfo scope when WeChat is installed and shows a toast
 * otherwise; this class does not handle the reply. sendWeixinMessage builds a webpage message with
 * a small PNG thumbnail and sends it to chat or to Moments.
 */
package com.lannovik.dida.droid.thirdplatform.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.util.CloseUtil;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinManager {
    private IWXAPI api;
    public static boolean isAddFriend = false;

    private WeixinManager() {
        ;
    }

    private static class Singleton {
        private static final   WeixinManager INSTANCE = new WeixinManager();
    }

    public static WeixinManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 生成指定大小缩略图
     *
     * @param bmp 原始图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        // The image is scaled to 72x72 and encoded as PNG, which ignores the quality of 80. The
        // scaled copy is recycled after encoding, so only the bytes are returned.
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 72, 72, true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
        bitmap.recycle();
        byte[] result = output.toByteArray();
        CloseUtil.closeQuietly(output);
        return result;
    }


    public void init(Context context, String appid) {
        api = WXAPIFactory.createWXAPI(context, appid, true);
        api.registerApp(appid);
    }

    public IWXAPI getApi() {
        return api;
    }

    public void login() {
        // Without WeChat installed, no request is sent; only a toast appears.
        if (isInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else {
            ToastUtil.showShort(App.getInstance().getString(R.string.str_unchecked_wechat));
        }
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void loginOut() {
        api.unregisterApp();
    }


    public void sendWeixinMessage(Activity activity, Share share, boolean isFriendCircle) {
        Bitmap bit = ShareUtils.getShareBitmap(share);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getSharedUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getSharedTitle();
        msg.description = share.getSharedContent();
        // Without a share bitmap there is no thumbnail, and nothing is sent at all.
        if (bit != null) {
            byte[] bytes= bmpToByteArray(bit);
            msg.thumbData=bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // true sends to the Moments timeline, false to a chat session.
            req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }

    }

    private String buildTransaction(final String type) {
        // Gives the type followed by the current milliseconds, or just the milliseconds when type
        // is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
