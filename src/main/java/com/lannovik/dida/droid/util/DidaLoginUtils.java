/*
 * Reads and clears the signed-in state, which is a User object stored through SPUtil under key
 * "1019", and routes screens based on it. Every getter here re-reads that key, so a value written
 * by the login flow is seen at once, and after logOut removes it all of them report signed-out.
 * The check methods start LoginActivity as a side effect and return whether the caller may go on.
 * checkLoginState2 instead starts CompleteUserInfoActivity when the Contact stored under "1021" is
 * not bound. logOut notifies the server and then drops third-party sessions, cached keys, the
 * location service, chat and push in one call.
 */
package com.lannovik.dida.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * 登录状态相关的工具类
 */
public class DidaLoginUtils {

    /**
     * Request code that login() passes to startActivityForResult; a caller's onActivityResult
     * compares against it to pick out the login result.
     */
    public static final int REQUEST_LOGIN_CODE = 101;

    /**
     * Signed in means only that a User object is stored under "1019"; the token inside it is not
     * checked.
     */
    public static boolean isLogin() {
        User user = SPUtil.getObject("1019", User.class);
        return user != null;
    }


    /**
     * 检查用户是否已登录, 如果没有登录则引导用户进入登录界面
     */
    public static boolean checkLoginState(final Context context) {
        boolean isLogin = true;
        final User currentUser = SPUtil.getObject("1019", User.class);
        if (currentUser == null) {
            // 如果currentUser为空，说明用户没有登录
            isLogin = false;
            // Started from the given Context with no result expected, unlike login(); the caller
            // receives false while the login screen opens.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);

        }
        return isLogin;
    }

    /**
     * 检查用户是否已登录, 如果没有登录则引导用户进入登录界面 , 如果没有完善信息，则引导用户进入完善信息页面
     */
    public static boolean checkLoginState2(final Context context) {
        boolean isLogin = false;
        final User currentUser = SPUtil.getObject("1019", User.class);
        if (currentUser == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else if (!getContact().isBinded()) {
            Intent intent = new Intent(context, CompleteUserInfoActivity.class);
            context.startActivity(intent);
        } else {
            isLogin = true;
        }
        return isLogin;
    }


    /**
     * 打开登录界面并等待登录结果
     */
    public static void login(Activity activity) {

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, REQUEST_LOGIN_CODE);

    }

    /**
     * 获取当前Token
     */
    public static String getToken() {
        // Stays null when no User is stored.
        String token = null;
        User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            token = user.getToken();
        }
        return token;
    }

    /**
     * 退出登录：通知服务端、退出第三方平台并清除本地缓存的用户数据
     */
    public static void logOut(Activity context) {
        // The server call runs only for a stored user, but all local cleanup below runs either
        // way, including on a repeated call.
        User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            UserApiService tvApiService = RestClient.getUserApiService();
            RequestEmpty request = new RequestEmpty();
            // The token is read here, before "1019" is removed below; getToken reads that same
            // key, so running it after the removal would yield null.
            String token = getToken();
            // The result is ignored and local sign-out does not wait for the response, so it goes
            // ahead even if the request fails.
            tvApiService.logout(token, request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(context) {
                        @Override
                        public void onSuccess(Result<String> result) {
                        }
                    });
        }
        TencentManager.getInstance().logout(context);
        WeixinManager.getInstance().loginOut();
        WeiboManager.getInstance().logout();
        // Drops the stored User, which makes isLogin false, and the Contact read by getContact.
        // "1017" below is the chat token that DidaRongCloudUtils caches.
        SPUtil.remove("1019");
        SPUtil.remove("1021");
        SPUtil.putBoolean("1014", true);
        SPUtil.remove("1011");
        SPUtil.remove("1012");
        SPUtil.remove("1013");
        SPUtil.remove("1017");
        SPUtil.remove("1006");
        // Stops LocationService by component; the Intent is built from the application Context,
        // while stopService is called on the Activity.
        Intent locationManager = new Intent(App.getInstance().getContext(), LocationService.class);
        context.stopService(locationManager);
        RCManager.getInstance().disconnect(context);

        // Push is disabled with empty callbacks, so its outcome is neither awaited nor reported.
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        //清理webview的缓存
         new CustomUniformsActivity().clearWebViewCache(context);
    }

    /**
     * 进入联系人详情界面，当前用户自己除外
     */
    public static void gotoContactDetailActivity(Context from, long ContactId) {

        User user = SPUtil.getObject("1019", User.class);
        // Passing one's own id does nothing. When signed out, every id opens ContactActivity with
        // the id as the "param_contact_id" extra.
        if (user == null || ContactId != user.getUserId()) {
            Intent intent = new Intent(from, ContactActivity.class);
            intent.putExtra("param_contact_id", ContactId);
            from.startActivity(intent);
        }
    }

    /**
     * 获取当前用户ID
     */
    public static long getCurrentID() {
        // -1 means no User is stored.
        long id = -1;
        User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            id = user.getUserId();
        }
        return id;
    }

    /**
     * 获取当前用户的联系人信息
     */
    public static Contact getContact() {
        Contact contact = SPUtil.getObject("1021", Contact.class);
        if (contact == null) {
            contact = new Contact();
        }
        return contact;
    }

    /**
     * Builds the common login payload from the channel, the device serial and the screen size in
     * pixels. The channel is the manifest's UMENG_CHANNEL metadata mapped through ChannelEnum.
     * Nothing is sent here.
     */
    public static RequsetLogin getLoginRequest() {
        RequsetLogin login = new RequsetLogin();
        String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
        login.setChannel(ChannelEnum.getChannelValue(channelName));
        login.setDeviceId(DeviceUtils.getSn());
        int width = DeviceUtils.getWidthPixels();
        int height = DeviceUtils.getHeightPixels();
        login.setResolutionWidth(width);
        login.setResolutionHeight(height);
        return login;
    }
    /**
     * Same fields as getLoginRequest, plus newDeviceId from DeviceUtils.getDeviceId, carried in an
     * Information bean.
     */
    public static Information getSocialLoginRequest() {
        Information login = new Information();
        String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
        login.setChannel(ChannelEnum.getChannelValue(channelName));
        login.setDeviceId(DeviceUtils.getSn());
        login.setNewDeviceId(DeviceUtils.getDeviceId());
        int width = DeviceUtils.getWidthPixels();
        int height = DeviceUtils.getHeightPixels();
        login.setResolutionWidth(width);
        login.setResolutionHeight(height);
        return login;
    }
}
