package com.lannovik.thirdplatform.umeng;

import android.app.Activity;

import com.lannovik.dida.droid.bean.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Umeng Framework
 */
public interface IUMPresenter {

    /**
     * 添加平台
     *
     * @param activity context
     * @param platformList 平台列表
     */
    public void addPlatform(Activity activity, SHARE_MEDIA[] platformList);

    /**
     * 登录
     *
     * @param activity context
     * @param serviceController controller
     * @param platformName 平台名
     * @param loginCallback 登录回调
     */
    public void login(Activity activity, UMSocialService serviceController, SHARE_MEDIA platformName,
            LoginCallback loginCallback);

    /**
     * 登出
     *
     * @param activity context
     * @param serviceController controller
     * @param platformName 平台名
     * @param logoutCallback 登出回调
     */
    public void logout(Activity activity, UMSocialService serviceController, SHARE_MEDIA platformName,
            LogoutCallback logoutCallback);

    /**
     * 分享
     *
     * @param activity context
     * @param serviceController controller
     * @param platformList 分享平台列表
     * @param share 分享内容
     * @param customPlatform 是否自定义分享平台
     */
    public void share(Activity activity, UMSocialService serviceController, SHARE_MEDIA[] platformList,
            Share share, Boolean customPlatform);

    /**
     * 分享
     *
     * @param activity context
     * @param serviceController controller
     * @param platformCode 分享平台
     * @param share 分享内容
     */
    public void performShare(Activity activity, UMSocialService serviceController, SHARE_MEDIA platformCode,
            Share share);

}
