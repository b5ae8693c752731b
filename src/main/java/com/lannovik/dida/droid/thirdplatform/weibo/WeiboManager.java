/*
 * Wraps the Sina Weibo SDK in one process-wide instance for SSO login, logout, sharing and
 * fetching the user's profile. init must run first: it stores the context and app key, builds the
 * AuthInfo that login and sharing use, and registers the share API. Login runs through
 * SsoHandler.authorize, and the hosting Activity must pass its onActivityResult to
 * setActivityResult so the handler can finish. AuthListener then saves the token and requests the
 * profile from UsersAPI, and mListener turns the JSON reply into an Information posted on the
 * EventBus. Tokens are kept by AccessTokenKeeper; logout clears them and sharing reads them.
 */
package com.lannovik.dida.droid.thirdplatform.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.ui.me.MyPointActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

import io.rong.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboManager {

    /**
     * Token from the last login; logout replaces it with an empty token.
     */
    private Oauth2AccessToken mAccessToken;
    private String mAppKey;
    private AuthInfo mAuthInfo;
    /**
     * Created on each login call and null until the first one, which is why setActivityResult
     * checks it.
     */
    private SsoHandler mSsoHandler;
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Context from init; AuthListener, the error toast and the post-share pointHistory call all
     * use it.
     */
    private Context context;

    private WeiboManager() {
        ;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Singleton {
        private static final WeiboManager INSTANCE = new WeiboManager();
    }

    public static WeiboManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context;
        this.mAppKey = appKey;
        // Every login and share uses this fixed redirect URL and a null scope.
        this.mAuthInfo = new AuthInfo(context, appKey, "https://api.weibo.com/oauth2/default.html", null);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, appKey);
        mWeiboShareAPI.registerApp();
    }


    public void login(Activity activity) {
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        mSsoHandler.authorize(new WeiboManager.AuthListener());
    }


    public void logout() {
        AccessTokenKeeper.clear(App.getInstance().getContext());
        mAccessToken = new Oauth2AccessToken();
    }

    public boolean isInstall(){
      // True only when the Weibo app is installed and the SDK also reports Weibo pay support; it
      // needs init to have run.
      return   mWeiboShareAPI.isWeiboAppInstalled()&&mWeiboShareAPI.isSupportWeiboPay();
    }

    /**
     * Sends an image of the share bitmap plus a webpage card whose thumbnail is the app logo.
     * Nothing is sent when no saved token can be read.
     */
    public void sendMessageToWeibo(final Activity activity, Share share) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();
        Bitmap imageBitmap = ShareUtils.getShareBitmap(share);
        imageObject.setImageObject(imageBitmap);
        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        // A new GUID for each message, so every send has a distinct object identity.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = share.getSharedTitle();
        mediaObject.description = share.getSharedContent();
        mediaObject.actionUrl = share.getSharedUrl();
        Bitmap bitmap = BitmapFactory.decodeResource(
                App.getInstance().getResources(), R.drawable.logo);
        mediaObject.setThumbImage(bitmap);
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, so two sends in the same
        // millisecond get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = mAuthInfo;
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(App.getInstance().getContext());
        if (accessToken != null) {
            mWeiboShareAPI.sendRequest(activity, request, authInfo, accessToken.getToken(), new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                    Logger.e("\u5206\u4eab", "WeiboException:" + arg0.toString());
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The returned bundle is parsed as a new token and written over the stored one
                    // before pointHistory is called with the init context.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(App.getInstance().getContext(), newToken);
                    MyPointActivity.pointHistory((Activity) context,9);
                }

                @Override
                public void onCancel() {
                    Logger.e("\u5206\u4eab", "onCancel");
                }
            });
        }
    }

    /**
     * Does nothing before the first login, because mSsoHandler is still null.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    class AuthListener implements WeiboAuthListener {
        private UsersAPI mUsersAPI;

        @Override
        public void onComplete(Bundle values) {

            // A valid session is saved, wrapped for UsersAPI and read back. The uid used below
            // therefore comes from the stored copy, and Long.parseLong throws
            // NumberFormatException if it is not numeric.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(context, mAccessToken);
                mUsersAPI = new UsersAPI(context, mAppKey, mAccessToken);
                mAccessToken = AccessTokenKeeper.readAccessToken(context);
                Logger.i("uid=" + "success");
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    Logger.i("uid=" + mAccessToken.getUid());
                    long uid = Long.parseLong(mAccessToken.getUid());
                    mUsersAPI.show(uid, mListener);
                }
            } else {
                // An invalid session only logs the code field; no Information is posted.
                String code = values.getString("code");
                Logger.i("error=" + code);
            }
        }

        @Override
        public void onCancel() {
            Logger.e("wb\u767b\u5f55", "\u53d6\u6d88");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Logger.e("wb\u767b\u5f55", "WeiboException=" + e.getMessage());
        }

    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        // An empty response does nothing. getString throws JSONException if any key it reads is
        // missing, and then nothing is posted.
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {

                Logger.e("wb\u767b\u5f55", "\u83b7\u53d6\u5230\u7684\u5fae\u535a\u7528\u6237\u4fe1\u606f\uff1a" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    Information information = DidaLoginUtils.getSocialLoginRequest();
                    information.setNickname(object.getString("name"));
                    information.setOpenid(object.getString("idstr"));
                    String sexStr = object.getString("gender");
                    String sex = "";
                    // Gender mapping: "m" gives "1", "f" gives "0", and any other value gives "2".
                    if (sexStr.equals("m")) {
                        sex = "1";
                    } else if (sexStr.equals("f")) {
                        sex = "0";
                    } else {
                        sex = "2";
                    }
                    information.setSex(sex);
                    information.setCity(object.getString("city"));
                    information.setProvince(object.getString("province"));
                    information.setHeadimgurl(object.getString("profile_image_url"));
                    // idstr fills both openid and unionid.
                    information.setUnionid(object.getString("idstr"));

                    // The login type is set to 2 before posting; EventBus subscribers to
                    // Information receive the filled object.
                    information.setLoginType(2);
                    EventBus.getDefault().post(information);
                    Logger.i("post\u51fa\u53bb\u4e86");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("wb\u767b\u5f55", "e=" + e.getMessage().toString());
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed into ErrorInfo and shown as a long toast using the
            // init context.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
            Logger.e("wb\u767b\u5f55", "e=onWeiboException" + e.getMessage().toString());
        }
    };


}
