/*
 * Wraps the Umeng SDKs behind one lazily created singleton, covering analytics setup, push
 * registration and notification-click routing, custom event reporting, app updates and sharing.
 * configUmengPush does its work on the app's cached thread pool. It stores the device token,
 * restores the user's push on/off choice and installs a click handler. That handler opens a detail
 * screen when the app is in the foreground and the splash screen otherwise. mPushAgent stays null
 * until that background task runs, so changeMessageEnableState does nothing before then. Sharing
 * goes through UMPresenterFactory with a social service created on the first share.
 */
package com.lannovik.dida.droid.thirdplatform.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.activity.TodayGameDetailActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.UmNotification;
import com.lannovik.dida.droid.entry.SplashActivity;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

public class UmengManager {

    private static final String TAG = UmengManager.class.getSimpleName();
    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";
    /**
     * Null until the configUmengPush task has run; it is written on a pool thread.
     */
    PushAgent mPushAgent;
    /**
     * Filled by the registration callback. getUmengToken reads the persisted copy rather than this
     * field.
     */
    private String mRegistrationId;
    //分享服务名称
    public static final String UMENG_SHARE_SERVICE = "com.umeng.share";
    //分享服务
    private UMSocialService mServiceShareController;

    /**
     * Private, so the holder's INSTANCE is the only manager that exists.
     */
    private UmengManager() {

    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * guarantees it is created once.
     */
    private static final class Singleton {
        private static final UmengManager INSTANCE = new UmengManager();
    }

    public static UmengManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 配置友盟数据统计
     */
    public void configUmengAnalytics(Context context) {
        // In debug builds this method does nothing.
        if (!App.getInstance().isDebug()) {
            // The app key comes from manifest metadata and the channel from the APK's Walle
            // channel data, so both are fixed for a given build.
            String umengKey = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_APPKEY");
            String channel = WalleChannelReader.getChannel(context);
            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(context, umengKey, channel));
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    /**
     * 友盟推送初始化
     *
     * @param context
     */
    public void configUmengPush(final Context context) {
        // Runs on a pool thread, so configUmengPush returns before registration; mPushAgent and
        // mRegistrationId are filled in later.
        App.getInstance().getCachedThreadPool()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        mPushAgent = PushAgent.getInstance(context);
                        mPushAgent.setDebugMode(App.getInstance().isDebug());
                        //在通知栏显示消息时, 设置是否同时发出提示声音.
                        mPushAgent.setNotificationPlaySound(1);
                        //在通知栏显示消息时, 设置是否同时发出提示灯.
                        mPushAgent.setNotificationPlayLights(1);
                        //在通知栏显示消息时, 设置是否同时震动手机.
                        mPushAgent.setNotificationPlayVibrate(1);
                        mPushAgent.setPushCheck(false);
                        mPushAgent.register(new IUmengRegisterCallback() {

                            @Override
                            public void onSuccess(String deviceToken) {
                                // Saved under "1001", the same key getUmengToken reads, so the
                                // token outlives the process.
                                SPUtil.putString("1001", deviceToken);
                                mRegistrationId = deviceToken;
                                Logger.e("umeng消息推送的 token：" + deviceToken);
                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                Logger.e("umeng消息注册失败：" + s + "; " + s1);
                            }
                        });

                        // restore the push enable state saved by the user
                        if (DidaLoginUtils.isLogin()) {
                            // Push is disabled only for a logged-in user who has a saved value of
                            // false. A missing key, a saved true or a logged-out user all enable
                            // it, which is why contains is checked alongside the value.
                            boolean isEnable = SPUtil.getBoolean("1022");
                            boolean isHasKey = SPUtil.contains("1022");
                            if (!isEnable && isHasKey) {
                                changeMessageEnableState(false);
                            } else {
                                changeMessageEnableState(true);
                            }
                        } else {
                            changeMessageEnableState(true);
                        }
                        // Installed after the enable state is applied, still on the pool thread.
                        dealNotiticationClick(mPushAgent);
                    }
                });
    }

    /**
     * Does nothing while mPushAgent is null. The SDK's success and failure results are ignored, so
     * the caller cannot learn whether the change took effect.
     */
    public void changeMessageEnableState(boolean isEnable) {
        if (mPushAgent != null) {
            if (isEnable) {
                mPushAgent.enable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            } else {
                mPushAgent.disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        }
    }

    //获取友盟生成的token
    public String getUmengToken() {
        // Returns what the last successful registration persisted, which may come from an earlier
        // run of the app.
        return SPUtil.getString("1001");
    }

    private void dealNotiticationClick(PushAgent mPushAgent) {
        UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                //设定通知notifacation进入回调函数
                boolean isOnForGround = PackageUtils.isAppOnForeground(App.getInstance().getContext());

                if (isOnForGround) {//此处应该区分是否是前台，前台跳转到详情，后台唤醒启动页
                    String message = uMessage.custom;
                    Gson gson = new Gson();
                    UmNotification umNotification;
                    // Malformed JSON is caught and treated as no payload. A null result, as Gson
                    // gives for a null or empty string, ends handling without opening anything.
                    try {
                        umNotification = gson.fromJson(message, UmNotification.class);
                    } catch (JsonParseException e) {
                        umNotification = null;
                    }
                    if (umNotification == null) {
                        return;
                    }
                    int view = umNotification.getView();
                    long id = umNotification.getId();
                    long clubId = umNotification.getClubId();
                    String actionType = umNotification.getActionType();//今日游戏列表也要用到此参数

                    // view selects the screen: 1 opens notification detail, 2 the game screens, 5
                    // and 7 club detail, and 6 headline detail. Any other value, 3 or 4 for
                    // example, opens nothing.
                    switch (view) {
                        case 1:
                            Intent intent = new Intent(context, NotificationDetailActivity.class);
                            intent.putExtra("param_actor_id", id);
                            intent.putExtra("param_actor_name", umNotification.getName());
                            // FLAG_ACTIVITY_NEW_TASK is needed because the handler's context may
                            // not be an Activity; every branch in this method adds it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        case 2://游戏（包括游戏列表）
                            int category = umNotification.getCategory();
                            // Category 3 or 4 opens GameDetailsActivity. Otherwise a non-null
                            // actionType opens TodayGameDetailActivity and a null one
                            // GameListDetailsActivity; for example view 2, category 1, actionType
                            // null opens the list.
                            if (4 == category || 3 == category) {
                                Intent intentGame = new Intent(context, GameDetailsActivity.class);
                                intentGame.putExtra("param_game_id", id);
                                intentGame.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intentGame);
                            } else {
                                if (actionType != null) {//今日游戏
                                    Intent intentToday = new Intent(context, TodayGameDetailActivity.class);
                                    intentToday.putExtra("param_game_id", id);
                                    intentToday.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intentToday);
                                } else {
                                    Intent intentList = new Intent(context, GameListDetailsActivity.class);
                                    intentList.putExtra("param_game_id", id);
                                    intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intentList);
                                }
                            }
                            break;
                        case 5://圈子
                            Intent intentClub = new Intent(context, ClubDetailActivity.class);
                            intentClub.putExtra(ClubDetailActivity.PARAM_CLUB_ID, id);
                            intentClub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentClub);
                            break;
                        case 6://资讯
                            Intent intentHead = new Intent(context, HeadLineDetailActivity.class);
                            intentHead.putExtra("detail_id", id);
                            intentHead.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentHead);
                            break;
                        case 7:
                            Intent intentClub2 = new Intent(context, ClubDetailActivity.class);
                            // Unlike view 5, view 7 passes clubId as the club id and the
                            // notification id as PARAM_CLUB_PIC.
                            intentClub2.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
                            intentClub2.putExtra(ClubDetailActivity.PARAM_CLUB_PIC, id);
                            intentClub2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentClub2);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The background route passes the unparsed custom JSON under
                    // "parma_message_content" instead of routing here.
                    Intent intent = new Intent(App.getInstance().getContext(), SplashActivity.class);
                    intent.putExtra("parma_message_content", uMessage.custom);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(handler);
    }

    /**
     * 自定义事件统计
     * @param context
     * @param eventId
     */
    public void customEvent(Context context, String eventId) {
        // Reports straight to the SDK, with no debug-build check like the one configUmengAnalytics
        // applies.
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 自定义计算事件统计
     * @param context
     * @param id
     * @param params
     * @param duration
     */
    public void customEventValue(Context context, String id, Map<String, String> params, int duration) {
        MobclickAgent.onEventValue(context, id, params, duration);
    }

    public void customEventBegin(Context context, String eventId) {
        // The start time is stored in preferences keyed by the event id itself, so event ids must
        // not clash with other preference keys such as "1001".
        SPUtil.putLong(eventId, System.currentTimeMillis());
    }

    public void customEventEnd(Context context, String eventId) {
        long timeLast = System.currentTimeMillis();
        int useTimeSecond = (int) ((timeLast - SPUtil.getLong(eventId))/1000);
    }

    public void customEventDuration(Context context, String eventId) {

    }

    /**
     * 更新APP
     * Runs the normal update check and then the silent one.
     *
     * @param context context
     */
    public void upDateApp(Context context) {
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.silentUpdate(context);
        UmengUpdateAgent.setUpdateUIStyle(0);
    }

    /**
     * 添加平台
     * Registers the share platforms (WeChat, Moments, QQ, QZone) with the social SDK; call it before
     * share or performShare.
     *
     * @param activity context
     * @param platforms 平台列表
     */
    public void addPlatform(Activity activity, SHARE_MEDIA[] platforms) {
        // addPlatform, share and performShare each ask UMPresenterFactory for a presenter on every
        // call rather than keeping one.
        UMPresenterFactory.createUMPresenter().addPlatform(activity, platforms);
    }

    /**
     * 分享
     * Opens the share panel with the given platforms.
     *
     * @param shareActivity 分享界面
     * @param platforms 分享平台列表
     * @param share 分享内容
     * @param customPlatform true when shared from a detail page (Moments then shows "title,content")
     */
    public void share(Activity shareActivity, SHARE_MEDIA[] platforms, Share share, Boolean customPlatform) {
        // share and performShare both pass the same cached service, so every share posts through
        // one social service instance.
        UMPresenterFactory.createUMPresenter()
                .share(shareActivity, getShareController(), platforms, share, customPlatform);
    }

    /**
     * 确定某平台的分享
     * Posts the share straight to one platform, without the panel.
     *
     * @param shareActivity 分享界面
     * @param platform 分享平台
     * @param share 分享内容
     */
    public void performShare(Activity shareActivity, SHARE_MEDIA platform, Share share) {
        UMPresenterFactory.createUMPresenter()
                .performShare(shareActivity, getShareController(), platform, share);
    }

    /**
     * The share service is created on first use, so merely getting the manager does not touch the
     * social SDK.
     */
    private synchronized UMSocialService getShareController() {
        // synchronized ensures concurrent first calls create only one service.
        if (mServiceShareController == null) {
            mServiceShareController = UMServiceFactory.getUMSocialService(UMENG_SHARE_SERVICE);
        }
        return mServiceShareController;
    }
}
