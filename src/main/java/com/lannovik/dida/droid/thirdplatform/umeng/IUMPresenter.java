/*
 * Declares the third-party share, login, logout and platform setup operations, each run for a
 * given activity, most through the social SDK's UMSocialService controller. Login and logout
 * report their outcome through LoginCallback and LogoutCallback, and UMPresenterFactory supplies
 * the implementation.
 */
package com.lannovik.dida.droid.thirdplatform.umeng;

import android.app.Activity;

import com.lannovik.dida.droid.bean.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 三方平台presenter接口
 */
public interface IUMPresenter {

    void share(Activity context, UMSocialService mController, SHARE_MEDIA[] mediaArray, Share share,Boolean isShowWindow);

    void performShare(Activity context, UMSocialService mController, SHARE_MEDIA media, Share share);

    void login(Activity context, UMSocialService mController, SHARE_MEDIA plat, LoginCallback loginCallback);

    void logout(Activity context,UMSocialService mController,SHARE_MEDIA plat, LogoutCallback logoutCallback);

    void addPlatform(Activity context,SHARE_MEDIA[] plats);
}
