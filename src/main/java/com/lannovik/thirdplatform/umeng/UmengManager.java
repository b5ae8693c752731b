/*
 * Wraps the Umeng social, analytics, push, feedback and update SDKs behind one singleton. The
 * constructor obtains two social controllers, one for login and one for share, and configures Sina
 * SSO on the login one. login, logout, share and performShare each build a fresh presenter from
 * UMPresenterFactory and hand it the matching controller. onActivityResult routes SSO results back
 * to the controller picked by LOGIN_SERVICE or SHARE_SERVICE. configUmeng is the start-up entry.
 * The push registration id is cached in mRegistrationId and persisted through SPUtil under
 * key_umeng_register_id, which both getUmengRegisterId and the push registration callback write.
 */
package com.lannovik.thirdplatform.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CircleDetailActivity;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.GameDetailsActivity;
import com.lannovik.dida.droid.activity.GameListDetailsActivity;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.activity.SplashActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.UmNotification;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

/**
 * 友盟api封装
 */
public class UmengManager {

    private static final String TAG = "UmengManager";

    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * Codes a caller passes to onActivityResult to pick the controller; SHARE_SERVICE evaluates to
     * 2.
     */
    public static final int LOGIN_SERVICE = 1;
    public static final int SHARE_SERVICE = LOGIN_SERVICE + 1;

    //解除授权成功
    public static final int REMOVE_OAUTH_SUCCESS=200;

    //登录服务名称
    public static final String UMENG_LOGIN_SERVICE = "com.umeng.login";
    //分享服务名称
    public static final String UMENG_SHARE_SERVICE = "com.umeng.share";
    //登录服务
    private UMSocialService mServiceLoginController;
    //分享服务
    private UMSocialService mServiceShareController;
    //注册ID
    private String mRegistrationId;


    /**
     * Private, so the only instance is the one the Singleton holder creates; initSina runs here so
     * the login controller has its SSO handler before any login call.
     */
    private UmengManager() {
        mServiceLoginController = UMServiceFactory.getUMSocialService(
                UmengManager.UMENG_LOGIN_SERVICE);
        mServiceShareController = UMServiceFactory
                .getUMSocialService(UmengManager.UMENG_SHARE_SERVICE);
        initSina();
    }

    /**
     * initSinaSso
     */
    public void initSina(){
        // The handler goes on the login controller only, so Sina SSO results must come back
        // through onActivityResult with LOGIN_SERVICE. Calling this again replaces the handler
        // with a new one.
        mServiceLoginController.getConfig().setSsoHandler(new SinaSsoHandler());
        mServiceLoginController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
    }

    /**
     * 获取到UmengManager单例
     *
     * @return 单例
     */
    public static UmengManager getInstance() {
        // The holder class is initialised on the first call here, so the controllers are created
        // lazily and only once, with the JVM's class-initialisation locking guarding that step.
        return Singleton.INSTANCE;
    }

    /**
     * 配置友盟
     *
     * @param context 上下文
     */
    public void configUmeng(Context context) {
        // Both the log switch and the analytics setup read the same debug flag, so a debug build
        // gets SDK logging and skips the analytics configuration.
        configUmengLog(App.getInstance().isDebug());
        configUmengAnalytics(context);
        configUmengPush(context);
        configumengFeedBack(context);
    }

    /**
     * 配置意见反馈
     * @param context
     */
    private void configumengFeedBack(Context context) {
        // The agent is a local and is not kept; only the welcome text it sets is configured here.
        FeedbackAgent fb = new FeedbackAgent(context);
        fb.setWelcomeInfo(context.getString(R.string.welcome_comment));//设置用户点击反馈按钮时的欢迎语
    }

    /**
     * 配置友盟Log
     *
     * @param isDebug 是否调试
     */
    private void configUmengLog(boolean isDebug) {
        // The social SDK and the feedback SDK each have their own static log switch, so both must
        // be set.
        Log.LOG = isDebug;
        com.umeng.fb.util.Log.LOG = isDebug;
    }

    /**
     * 配置统计
     *
     * @param context context
     */
    private void configUmengAnalytics(Context context) {
        // Only release builds update online config, turn on encryption and switch off automatic
        // activity duration tracking; debug builds leave all three at SDK defaults.
        if (!App.getInstance().isDebug()) {
            MobclickAgent.updateOnlineConfig(context);
            AnalyticsConfig.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    /**
     * 获取到umeng_register_id
     *
     * @return register_id
     */
    public String getUmengRegisterId() {
        // Lookup order is the in-memory field, then the SDK, then the persisted copy. A fresh SDK
        // value is persisted before it is returned.
        if (TextUtils.isEmpty(mRegistrationId)) {
            mRegistrationId = UmengRegistrar.getRegistrationId(App.getInstance().getContext());
            if (!TextUtils.isEmpty(mRegistrationId)) {
                SPUtil.putString("key_umeng_register_id", mRegistrationId);
            }
        }
        Logger.i("Umeng DeviceId=" + mRegistrationId);

        // Example: the SDK returns empty and "abc" was stored earlier, so "abc" is returned but
        // the field stays empty and the next call asks the SDK again.
        return TextUtils.isEmpty(mRegistrationId) ? SPUtil.getString(
                "key_umeng_register_id") : mRegistrationId;
    }

    /**
     * 配置Push推送
     *
     * @param context context
     */
    private void configUmengPush(final Context context) {
        // The logged-in user's stored notification preference decides enable or disable; when
        // nobody is logged in, push is always enabled.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        if (DidaLoginUtils.isLogin()) {
            boolean isEnable = CacheFacade
                    .isEnableNotification(context, CacheFacade.getCurrentUser(context).getUserId());
            if (isEnable) {
                mPushAgent.enable();
            } else {
                mPushAgent.disable();
            }
        } else {
            mPushAgent.enable();
        }
        mPushAgent.setDebugMode(false);

        // The registration callback is attached only while nothing has been persisted, so once an
        // id is stored, later starts skip this step.
        if (TextUtils.isEmpty(SPUtil.getString("key_umeng_register_id"))) {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String s) {
                    // The Handler binds to the calling thread's Looper. After a 1000 ms delay the
                    // runnable asks the SDK and re-posts itself once a second, with no upper
                    // bound, until it gets a non-empty id, and then persists it.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The id passed to the callback wins; the SDK is asked only when that
                            // id is empty.
                            String tokenCallback = s;
                            if (TextUtils.isEmpty(tokenCallback)) {
                                tokenCallback = UmengRegistrar.getRegistrationId(context);
                            }
                            if (TextUtils.isEmpty(tokenCallback)) {
                                handler.postDelayed(this, 1000);
                                return;
                            }
                            // Only the persisted copy is written; mRegistrationId is not updated
                            // here, so getUmengRegisterId picks the value up on a later call.
                            SPUtil.putString("key_umeng_register_id", tokenCallback);
                            Logger.i("tokenCallback=" + tokenCallback);
                        }
                    }, 1000);
                }
            });
        }
        // The runnable above is delayed by at least 1000 ms, so on a first run with nothing stored
        // this can still come back empty.
        mRegistrationId = getUmengRegisterId();

        // 应用程序启动统计
        mPushAgent.onAppStart();
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationPlayLights(1);
        mPushAgent.setNotificationPlayVibrate(1);
        dealNotiticationClick(mPushAgent);
    }

    /**
     * 通知被点击后，进行相关的处理
     *
     * @param mPushAgent 推送代理
     */
    private void dealNotiticationClick(PushAgent mPushAgent) {
        Logger.d(TAG,"dealNotiticationClick");
        // In the foreground the message's custom JSON is parsed and routed by its view field; in
        // the background the raw custom string is handed to SplashActivity instead.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

               boolean isOnFor = PackageUtils.isAppOnForeground(App.getInstance().getContext());
                if(isOnFor)
                {
                    Logger.d(TAG,"dealNotiticationClick isOnForGround ="+isOnFor);
                    String customStr = msg.custom;
                    Gson gson = new Gson();
                    // The whole custom payload must parse as UmNotification, whose view and id
                    // fields pick the target screen and its key.
                    UmNotification umNotification = gson.fromJson(customStr, UmNotification.class);
                    int view = umNotification.getView();
                    long id = umNotification.getId();
                    Intent intent = null;
                    // Every branch adds FLAG_ACTIVITY_NEW_TASK because the context here need not
                    // be an Activity, and Android needs that flag to start an activity from a
                    // non-Activity context.
                    switch (view) {
                        case 1:
                            intent = new Intent(context, NotificationDetailActivity.class);
                            intent.putExtra("param_actor_id", id);
                            intent.putExtra("param_actor_name", umNotification.getName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case 2:
                            // Example: view 2 with category 4 opens GameDetailsActivity, while
                            // category 1 opens GameListDetailsActivity; both get the same id under
                            // param_game_id.
                            int category = umNotification.getCategory();
                            // 类别 3、4 进入比赛详情，其余进入比赛列表详情
                            if(4==category||3==category)

                            {
                                intent =new Intent(context,
                                        GameDetailsActivity.class);
                                intent.putExtra("param_game_id", id);

                            }
                            else
                            {
                                intent = new Intent(context,
                                        GameListDetailsActivity.class);
                                intent.putExtra("param_game_id", id);
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(context, CircleDetailActivity.class);
                            intent.putExtra("circle_id", id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case 5:
                            intent = new Intent(context,ClubDetailActivity.class);
                            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID,id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case 6:
                            intent = new Intent(context,HeadLineDetailActivity.class);
                            intent.putExtra("detail_id",id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        // View 4 and any unlisted value start no activity, so tapping such a
                        // notification in the foreground does nothing.
                        default:
                            break;
                    }
                }
                else
                {
                 // The extra carries the unparsed custom JSON, so SplashActivity must parse it
                 // itself.
                 Intent intent  = new Intent(App.getInstance().getContext(),SplashActivity.class);
                  intent.putExtra("parma_message_content",msg.custom);
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        // Registering here means clicks are handled from configUmeng onward; a later call would
        // replace this handler.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * 更新APP
     *
     * @param context context
     */
    public void upDateApp(Context context) {
        // A normal update check and a silent update check are both triggered, then the update UI
        // style is set.
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.silentUpdate(context);
        UmengUpdateAgent.setUpdateUIStyle(0);
    }

    /**
     * 添加平台
     *
     * @param activity context
     * @param platforms 平台列表
     */
    public void addPlatform(Activity activity, SHARE_MEDIA[] platforms) {
        // A new presenter is created on every call, so no state survives between platform, login
        // and share calls beyond the two controllers held here.
        UMPresenterFactory.createUMPresenter().addPlatform(activity, platforms);
    }

    /**
     * 第三方登录
     *
     * @param loginActivity 登录界面
     * @param platform 某登录平台
     * @param loginCallback 登录回调
     */
    public void login(Activity loginActivity, SHARE_MEDIA platform, LoginCallback loginCallback) {
        // Login and logout both use the login controller, the same one that holds the Sina SSO
        // handler.
        UMPresenterFactory.createUMPresenter()
                .login(loginActivity, mServiceLoginController, platform, loginCallback);
    }

    /**
     * 第三方登出
     *
     * @param loginActivity 登录界面
     * @param platform 某登录平台
     * @param logoutCallback 登出回调
     */
    public void logout(Activity loginActivity, SHARE_MEDIA platform, LogoutCallback logoutCallback) {
        UMPresenterFactory.createUMPresenter()
                .logout(loginActivity, mServiceLoginController, platform, logoutCallback);
    }

    /**
     * 分享
     *
     * @param shareActivity 分享界面
     * @param platforms 分享平台列表
     * @param share 分享内容
     * @param customPlatform 是否自定义显示
     */
    public void share(Activity shareActivity, SHARE_MEDIA[] platforms, Share share,Boolean customPlatform) {
        // share and performShare both use the share controller, so SSO results for sharing must be
        // routed with SHARE_SERVICE.
        UMPresenterFactory.createUMPresenter()
                .share(shareActivity, mServiceShareController, platforms, share,customPlatform);
    }

    /**
     * 确定某平台的分享
     *
     * @param shareActivity 分享界面
     * @param platform 分享平台
     * @param share 分享内容
     */
    public void performShare(Activity shareActivity, SHARE_MEDIA platform, Share share) {
        UMPresenterFactory.createUMPresenter()
                .performShare(shareActivity, mServiceShareController, platform, share);
    }

    /**
     * connectSsoHandler
     *
     * @param ServiceCode UmengManager.LOGIN_SERVICE || UmengManager.SHARE_SERVICE
     * @param requestCode 请求Code
     * @param resultCode 回调Code
     * @param data 回调数据
     */
    public void onActivityResult(int ServiceCode, int requestCode, int resultCode, Intent data) {
        // An unknown ServiceCode leaves this null and the result is silently ignored.
        UMSocialService umSocialService = null;
        switch (ServiceCode) {
            case LOGIN_SERVICE:
                umSocialService = mServiceLoginController;
                break;
            case SHARE_SERVICE:
                umSocialService = mServiceShareController;
                break;
            default:
                break;
        }

        if (umSocialService != null) {
            // The SSO handler is looked up by requestCode, so a result whose code matches no
            // registered handler is dropped.
            UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 自定义调用事件
     *
     * <pre>
     * 统计参与计数事件
     * 例如统计某个按钮（button）的点击事件，在后台查看按钮被点击的次数
     * </pre>
     *
     * @param context 上下文
     * @param eventId 自定义事件名
     */
    public void customEvent(Context context, String eventId) {
        // Counts one occurrence of eventId with no attributes.
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 自定义调用事件(带参数)
     *
     * @param context 上下文
     * @param eventId 自定义事件名
     * @param map 自定义参数
     * @param eventValues 参数具体的值
     */
    public void customEventValue(Context context, String eventId, Map<String, String> map,
            int eventValues) {
        // The map supplies attributes and eventValues the numeric value recorded with this
        // occurrence.
        MobclickAgent.onEventValue(context, eventId, map, eventValues);
    }

    /**
     * 自定义事件，统计某一段事件的持续时长时使用
     *
     * <pre>
     * 该方法必须和customEventEnd方法一起使用
     * </pre>
     *
     * @param context 上下文
     * @param eventId 自定义事件名
     */
    public void customEventBegin(Context context, String eventId) {
        // Begin and end are paired by the same eventId string, so the two calls must pass
        // identical ids.
        MobclickAgent.onEventBegin(context, eventId);
    }

    /**
     * 自定义事件，统计某一段事件的持续时长时使用
     *
     * <pre>
     * 该方法必须和customEventBegin方法一起使用
     * </pre>
     *
     * @param context 上下文
     * @param eventId 自定义事件名
     */
    public void customEventEnd(Context context, String eventId) {
        MobclickAgent.onEventEnd(context, eventId);
    }

    /**
     * 自定义时长事件，上报的时长为0
     *
     * @param context 上下文
     * @param eventId 自定义事件名
     */
    public void customEventDuration(Context context, String eventId) {
        MobclickAgent.onEventDuration(context, eventId, 0);
    }

    /**
     * Singleton
     */
    private static final class Singleton {
        /**
         * 真实单例
         */
        private static final UmengManager INSTANCE = new UmengManager();
    }
}
