/*
 * Adapts the Umeng social SDK to QQ, QZone, WeChat and WeChat Moments by registering platform
 * handlers, running OAuth login and logout, and filling the share content for each platform. Login
 * runs login, then doOauthVerify, then getAccesstoken; each stage continues inside the SDK's
 * asynchronous listener, and the last one hands the profile map to LoginCallback. Sharing either
 * opens the SDK panel through share or posts straight to one platform through performShare, and
 * both routes fill content with the same four set*ShareContent helpers. The dialog field is shared
 * across login calls and is shown only for WeChat authorisation. platformList is rebuilt by every
 * addPlatform and setShareContent call.
 */
package com.lannovik.dida.droid.thirdplatform.umeng.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.thirdplatform.umeng.IUMPresenter;
import com.lannovik.dida.droid.thirdplatform.umeng.LoginCallback;
import com.lannovik.dida.droid.thirdplatform.umeng.LogoutCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class UMPresenter implements IUMPresenter {

    private static final String TAG = "tag-dida";
    /**
     * Waiting dialog that doOauthVerify creates only for WeChat; every auth listener callback
     * except onStart dismisses it if it is still showing, and a later WeChat login replaces the
     * reference.
     */
    private Dialog dialog;
    /**
     * Working copy of the last platform array, used only for contains checks.
     */
    private ArrayList<SHARE_MEDIA> platformList;

    @Override
    public void addPlatform(Activity activity, SHARE_MEDIA[] platforms) {
        // Arrays.asList throws NullPointerException on a null array. Because each platform is
        // checked once, a duplicate entry in the array still registers that handler only once.
        platformList = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));

        if (platformList.contains(SHARE_MEDIA.WEIXIN)) {
            addWXPlatform(activity);
        }

        if (platformList.contains(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            addWXCirclePlatform(activity);
        }

        if (platformList.contains(SHARE_MEDIA.QQ)) {
            addQQPlatform(activity);
        }

        if (platformList.contains(SHARE_MEDIA.QZONE)) {
            addQZonePlatform(activity);
        }

        if (platformList.contains(SHARE_MEDIA.SINA)) {
        }
    }

    // 添加微信平台
    private void addWXPlatform(Activity activity) {
        // WeChat chat handler, built from the app id and secret in SocialConfig.
        UMWXHandler wxHandler = new UMWXHandler(activity, SocialConfig.WEIXIN_APPID, SocialConfig.WEIXIN_APPSECRET);
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);
    }

    // 添加微信朋友圈
    private void addWXCirclePlatform(Activity activity) {
        // A second handler with the same WeChat credentials; setToCircle(true) is set before
        // addToSocialSDK so this handler targets Moments instead of chat.
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, SocialConfig.WEIXIN_APPID, SocialConfig.WEIXIN_APPSECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    // 添加QQ平台
    private void addQQPlatform(Activity activity) {
        // QQ and QZone are registered as separate handlers that share QQ_APPID and QQ_APPSECRET.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, SocialConfig.QQ_APPID, SocialConfig.QQ_APPSECRET);
        qqSsoHandler.addToSocialSDK();
    }

    // 添加QQ空间
    private void addQZonePlatform(Activity activity) {
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, SocialConfig.QQ_APPID, SocialConfig.QQ_APPSECRET);
        qZoneSsoHandler.addToSocialSDK();
    }

    @Override
    public void login(Activity loginActivity, UMSocialService umSocialService, final SHARE_MEDIA platform, final LoginCallback loginCallback) {
        Logger.d(TAG, "UMPresenter login");
        doOauthVerify(loginActivity, umSocialService, platform, loginCallback);
    }

    @Override
    public void logout(Activity loginActivity, UMSocialService umSocialService, final SHARE_MEDIA platform, final LogoutCallback logoutCallback) {
        Logger.d(TAG, "UMPresenter logout");
        deleteOauth(loginActivity, umSocialService, platform, logoutCallback);
    }

    /**
     * Passes the SDK's status code through unchanged, together with the platform the caller asked
     * to clear; onStart does nothing.
     */
    private void deleteOauth(final Activity loginActivity, final UMSocialService umSocialService, final SHARE_MEDIA platform, final LogoutCallback logoutCallback) {
        umSocialService.deleteOauth(loginActivity, platform, new SocializeListeners.SocializeClientListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, SocializeEntity socializeEntity) {
                logoutCallback.onLogoutCompleted(status, platform);
            }
        });
    }

    @Override
    public void share(Activity activity, UMSocialService umSocialService, SHARE_MEDIA[] platforms, Share share, Boolean isFromMePage) {
        // A null share or service only logs and opens nothing. Otherwise the order is platforms,
        // then content, then openShare, so the panel opens with content already attached.
        if (share != null && umSocialService != null) {
            // 设置可分享的平台列表
            umSocialService.getConfig().setPlatforms(platforms);

            // 设置分享的内容
            setShareContent(activity, umSocialService, platforms, share, isFromMePage);

            // 打开分享面板
            umSocialService.openShare(activity, false);
        } else {
            Logger.d(TAG, "share fail");
        }
    }

    /**
     * Only the four listed platforms get content; any other platform in the array gets none here.
     * Each helper calls setShareMedia on the same service, one media object for each platform
     * type. isFromMePage is unboxed when WEIXIN_CIRCLE is present, so it must not be null then.
     */
    private void setShareContent(Activity activity, UMSocialService umSocialService, SHARE_MEDIA[] platforms, Share share, Boolean isFromMePage) {
        platformList = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));

        // The Share arrives with its full sharedUrl (util/ShareUtils builds it from the share base
        // url), so every platform's content points at that same address.
        if (platformList.contains(SHARE_MEDIA.WEIXIN)) {
            setWXShareContent(activity, umSocialService, share);
        }

        if (platformList.contains(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            setWXCircleShareContent(activity, umSocialService, share, isFromMePage);
        }

        if (platformList.contains(SHARE_MEDIA.QQ)) {
            setQQShareContent(activity, umSocialService, share);
        }

        if (platformList.contains(SHARE_MEDIA.QZONE)) {
            setQZoneShareContent(activity, umSocialService, share);
        }
    }

    // 设置分享到微信的内容
    private void setWXShareContent(Activity activity, UMSocialService umSocialService, Share share) {
        // Uses the Share's own image when it has one, otherwise the bundled share_default_logo
        // drawable; all four content helpers make the same choice.
        UMImage image;
        if (share.getSharedImage() != null) {
            image = new UMImage(activity, share.getSharedImage());
        } else {
            image = new UMImage(activity, R.drawable.share_default_logo);
        }

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(share.getSharedContent());
        weixinContent.setTitle(share.getSharedTitle());
        weixinContent.setTargetUrl(share.getSharedUrl());
        weixinContent.setShareImage(image);
        umSocialService.setShareMedia(weixinContent);
    }

    // 设置分享到微信朋友圈的内容
    private void setWXCircleShareContent(Activity activity, UMSocialService umSocialService, Share share, Boolean isFromMePage) {
        UMImage image;
        if (share.getSharedImage() != null) {
            image = new UMImage(activity, share.getSharedImage());
        } else {
            image = new UMImage(activity, R.drawable.share_default_logo);
        }

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(share.getSharedContent());
        // Example: title "Run" and content "5 km" give the Moments title "Run,5 km" from the me
        // page and "5 km" otherwise. performShare always passes true.
        if (isFromMePage) {
            circleMedia.setTitle(share.getSharedTitle() + "," + share.getSharedContent());
        } else {
            circleMedia.setTitle(share.getSharedContent());
        }
        circleMedia.setShareImage(image);
        circleMedia.setTargetUrl(share.getSharedUrl());
        umSocialService.setShareMedia(circleMedia);
    }

    // 设置分享到QQ的内容
    private void setQQShareContent(Activity activity, UMSocialService umSocialService, Share share) {
        UMImage image;
        if (share.getSharedImage() != null) {
            image = new UMImage(activity, share.getSharedImage());
        } else {
            image = new UMImage(activity, R.drawable.share_default_logo);
        }

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(share.getSharedTitle());
        qqShareContent.setShareContent(share.getSharedContent());
        qqShareContent.setShareImage(image);
        qqShareContent.setTargetUrl(share.getSharedUrl());
        umSocialService.setShareMedia(qqShareContent);
    }

    // 设置分享到QQ空间的内容
    private void setQZoneShareContent(Activity activity, UMSocialService umSocialService, Share share) {
        UMImage image;
        if (share.getSharedImage() != null) {
            image = new UMImage(activity, share.getSharedImage());
        } else {
            image = new UMImage(activity, R.drawable.share_default_logo);
        }

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(share.getSharedTitle());
        qzone.setShareContent(share.getSharedContent());
        qzone.setShareImage(image);
        qzone.setTargetUrl(share.getSharedUrl());
        umSocialService.setShareMedia(qzone);
    }

    /**
     * The waiting dialog is shown only for WEIXIN; other platforms authorise with no dialog, so
     * the dismiss checks find null or an older dialog.
     */
    private void doOauthVerify(final Context context, final UMSocialService umSocialService, final SHARE_MEDIA platform, final LoginCallback loginCallback) {
        Logger.d(TAG, "doOauthVerify");
        if (platform == SHARE_MEDIA.WEIXIN) {
            dialog = DidaDialogUtils.showWaitingDialog(context, context.getString(R.string.msg_waiting));
        }
        umSocialService.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Logger.d(TAG, "doOauthVerify onCancel");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // The bundle carries OAuth tokens, so only its presence is logged
                Logger.d(TAG, "doOauthVerify onComplete value =" + (value != null ? "[bundle]" : "null"));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Success needs a non-empty uid. The value passed on is openid, which may be null;
                // getAccesstoken uses it only to fill a missing openid in the profile map. On
                // failure nothing reaches LoginCallback.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    // Here platform is the listener's own parameter, not the one passed to
                    // doOauthVerify.
                    getAccesstoken(context, umSocialService, platform, loginCallback, value.getString("openid"));
                } else {
                    Logger.d(TAG, "doOauthVerify onComplete Error");
                }
            }

            @Override
            public void onError(SocializeException exception, SHARE_MEDIA share_media) {
                Logger.d(TAG, "doOauthVerify onError exception = " + exception + " share_media = " + share_media);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Logger.d(TAG, "doOauthVerify onStart");
            }
        });
    }

    /**
     * Fetches the platform's user info through getPlatformInfo and passes the status and map to
     * LoginCallback, with openid as the only key that may be added.
     */
    private void getAccesstoken(Context context, UMSocialService umSocialService, final SHARE_MEDIA platform, final LoginCallback loginCallback, final String openid) {
        Logger.d(TAG, "getAccesstoken");
        umSocialService.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                Logger.d(TAG, "getAccesstoken onStart");
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                Logger.d(TAG, "getAccesstoken onComplete");
                // openid is added only when the map exists and lacks it. A null map is still
                // passed to the callback as null.
                if (info != null && info.get("openid") == null) {
                    info.put("openid", openid);
                }

                loginCallback.onLoginCompleted(status, info, platform);
            }
        });
    }

    @Override
    public void performShare(Activity activity, UMSocialService umSocialService, SHARE_MEDIA share_media, Share share) {
        // Turns off the SDK's own toast before a direct post.
        umSocialService.getConfig().closeToast();

        // Only the four supported platforms reach doPostShare; any other value returns without
        // posting, and a null share_media throws here. Moments always use the me-page title
        // format.
        switch (share_media) {
            case WEIXIN:
                setWXShareContent(activity, umSocialService, share);
                break;
            case WEIXIN_CIRCLE:
                setWXCircleShareContent(activity, umSocialService, share, true);
                break;
            case QQ:
                setQQShareContent(activity, umSocialService, share);
                break;
            case QZONE:
                setQZoneShareContent(activity, umSocialService, share);
                break;
            default:
                return;
        }
        doPostShare(activity, umSocialService, share_media);
    }

    /**
     * Both listener methods are empty, so the caller gets no success or failure signal from the
     * post.
     */
    private void doPostShare(Activity activity, UMSocialService umSocialService, SHARE_MEDIA share_media) {
        umSocialService.postShare(activity, share_media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
            }
        });
    }
}
