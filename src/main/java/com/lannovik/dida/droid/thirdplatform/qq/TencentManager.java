/*
 * Wraps the Tencent QQ SDK for login, user-info lookup and sharing to QQ and Qzone. initTencent
 * must run first, because login, logout and sharing all use the static mTencent it creates. Login
 * goes through loginListener, which stores the token and openid, then fetches the profile and
 * posts an Information request on the EventBus. Activities must forward their results to
 * setActivityResult, which routes them by request code to the login or share listener.
 */
package com.lannovik.dida.droid.thirdplatform.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.ui.me.MyPointActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SDUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentManager {
    /**
     * Created once by initTencent; until then it is null, so login and logout would throw
     * NullPointerException.
     */
    public static Tencent mTencent;

    Context mContext;

    /**
     * Set outside this class before a share; when true, the next share result records point
     * history with 11 instead of 9, and the flag is then cleared.
     */
    public static boolean isFriend;

    public static TencentManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final TencentManager INSTANCE = new TencentManager();
    }

    private TencentManager() {
    }

    public void initTencent(Context context, String appId) {
        // Later calls with another app id or context are ignored, and mContext is set only on the
        // first call.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(appId, context);
            mContext = context;
        }
    }

    public void logout(Context context) {
        mTencent.logout(context);
    }

    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            super.doComplete(values);
            try {
                // getString throws if any of the three keys is missing; the catch then drops the
                // whole response without setting the session.
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                    getUserInfo();
                }
            } catch (Exception e) {
            }
        }
    };


    public void login(Activity activity) {
        // When a session is already valid, no login screen opens and no callback runs.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, null, loginListener);
        }
    }

    private void getUserInfo() {

        // Needs the session set by loginListener; without it no user info is requested and nothing
        // is posted.
        if (TencentManager.ready(App.getInstance().getContext())) {
            UserInfo mInfo = new UserInfo(App.getInstance().getContext(), mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    Information request = null;
                    try {
                        request = DidaLoginUtils.getSocialLoginRequest();
                        request.setNickname(values.getString("nickname"));
                        String gender = values.getString("gender");
                        String genderStr;
                        // The QQ gender text becomes a code: 男 gives 1, 女 gives 0, and any other
                        // value gives 2.
                        if (gender.equals("男")) {
                            genderStr = "1";
                        } else if (gender.equals("女")) {
                            genderStr = "0";
                        } else {
                            genderStr = "2";
                        }
                        request.setOpenid(mTencent.getOpenId());
                        request.setSex(genderStr);
                        request.setCity(values.getString("city"));
                        request.setProvince(values.getString("province"));
                        request.setHeadimgurl(values.getString("figureurl_qq_2"));
                        // The same openid fills both openid and unionid.
                        request.setUnionid(mTencent.getOpenId());
                        request.setLoginType(1);
                        EventBus.getDefault().post(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    IUiListener shareListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            super.doComplete(values);
        }
    };

    public void setActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Requests 10103 and 10104 take the share path: point history is recorded and isFriend is
        // cleared before the SDK sees the result, whatever the result code.
        if (requestCode == 10103) {
            if(isFriend){
                MyPointActivity.pointHistory(activity,11);
                isFriend = false;
            }else {
                MyPointActivity.pointHistory(activity, 9);
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }else if(requestCode == 10104){
            if(isFriend){
                MyPointActivity.pointHistory(activity,11);
                isFriend = false;
            }else {
                MyPointActivity.pointHistory(activity, 9);
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }else if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    public static boolean ready(Context context) {
        // All three must hold: an SDK instance, a valid session, and an openid in its token.
        return mTencent != null && mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
    }

    public void sendMessageToQQ(Activity activity, Share share) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //分享的标题
        params.putString("title",
                share.getSharedTitle());
        //分享的消息摘要
        params.putString("summary",
                share.getSharedContent());
        //分享的链接URL
        params.putString("targetUrl", share.getSharedUrl());
        params.putString("appName", App.getInstance().getString(R.string.app_name));
        //分享图片的URL或者本地路径
        params.putString("imageUrl", getImageUrl(share.getSharedImage()));
        // Without initTencent nothing is shared and no callback fires.
        if (mTencent != null) {
            mTencent.shareToQQ(activity, params, shareListener);
        }
    }

    public void sendMessageToQzone(final Activity context, Share share) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", share.getSharedTitle());
        // 摘要
        params.putString("summary", share.getSharedContent());
        // 分享的链接URL
        params.putString("targetUrl", share.getSharedUrl());
        // 分享的图片
        params.putString("imageUrl", getImageUrl(share.getSharedImage()));
        final ArrayList<String> images = new ArrayList<>();
        images.add(getImageUrl(share.getSharedImage()));
        // A Bundle keeps one value per key, so this list replaces the imageUrl string put above.
        params.putStringArrayList("imageUrl", images);

        if (mTencent != null) {
            mTencent.shareToQzone(context, params, shareListener);
        }
    }

    private String getImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = new File(SDUtil.getSdCardPackageFile(), SocialConfig.LOGO_NAME).getAbsolutePath();
        } else {
            if (URLUtil.isFileUrl(imageUrl)) {
                imageUrl = imageUrl.replace("file://", "");
            }
        }
        Logger.i("图片地址是：" + imageUrl);
        return imageUrl;
    }
}
