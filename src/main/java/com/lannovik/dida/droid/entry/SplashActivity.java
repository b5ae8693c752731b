/*
 * Runs the launch screen: a muted video plays while an advert is requested, then an optional
 * advert image is shown before the app moves to the guide or the main tabs. When the video
 * completes, or fails through the SPLASH_TIEM message, the handler receives a delayed
 * LOAD_ANIMATION_FINISH, which calls goNextActivity unless the user has tapped the advert. The
 * static isShowAD and isToOut flags carry state between the network callback, the click listener
 * and the handler. A push notification in the intent, for a logged-in user, opens its detail
 * screen straight away, and onResume starts the StartTask jobs.
 */
package com.lannovik.dida.droid.entry;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ADActivity;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.AD;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.UmNotification;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseAD;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.SplashVideoView;

/**
 * splash
 */
public class SplashActivity extends DidaBaseActivity implements MediaPlayer.OnErrorListener {
    /**
     * Static, so these flags are shared by every instance of this activity in the process and keep
     * their values after it finishes; only isToOut is reset, when a splash is created.
     */
    private static final String TAG = "SplashActivity";
    /** 推送消息的常量 */
    public static final String PARMA_MESSAGE_CONTENT = "parma_message_content";
    /**  播放动画的时长*/
    private static final int SPLASH_ANIMATION_MS = 1000;
    /**  播放广告的时长*/
    private static final int SPLASH_AD_MS = 1000 * 3; // 广告展示时间
    /** 动画垫片结束 */
    private static final int LOAD_ANIMATION_FINISH = 100;
    /**
     * Sent from onError when the video cannot play, so the timed wait still starts; the handler
     * turns it into a delayed LOAD_ANIMATION_FINISH.
     */
    private static final int SPLASH_TIEM = 101;
    /**
     * 是否有广告,从服务器的返回值来判断 true 有,false 没有
     * */
    private static boolean isShowAD = false;
    /**用户点击广告click,activity 就会暂停,从而进下一个页面*/
    private static boolean isToOut = false;
    /** 是否跳转main true:是跳转 false:否*/
    private static boolean isToMain = false;


    private ImageView splash, channelBg;
    /**
     * Assigned in onCreate before getAD uses it, so getAD must not run earlier.
     */
    UserApiService apiService = null;
    private SplashVideoView start_animation;
    /**
     * Filled by the getAD response; read by showAd and by the advert click listener.
     */
    private AD ad;// 广告
    private SimpleDraweeView sdvAD;
    private UmNotification notification;
    /**
     * Makes onError try the fallback video at most once; a second -38 error falls through to the
     * timed SPLASH_TIEM path.
     */
    private boolean isFallbackPlayed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Cleared on each creation so that an advert tap on an earlier splash does not stop this
        // one from moving on.
        isToOut = false;
        // 消息初始化(推送广告页面)
        Intent intentMessage = getIntent();
        // The extra is a JSON string parsed with Gson into an UmNotification; without it
        // notification stays null and checkUserInfo skips the direct jump.
        if (intentMessage.hasExtra(SplashActivity.PARMA_MESSAGE_CONTENT)) {
            String message = intentMessage.getStringExtra(SplashActivity.PARMA_MESSAGE_CONTENT);
            Gson gson = new Gson();
            notification = gson.fromJson(message, UmNotification.class);
        }
        // 初始化
        splash = (ImageView) findViewById(R.id.ivSplash);
        start_animation = (SplashVideoView) findViewById(R.id.start_animation);
        sdvAD = (SimpleDraweeView) findViewById(R.id.iv_splash_ad);
        apiService = RestClient.getUserApiService();

        // The advert request goes out before the video starts so its answer can set isShowAD; the
        // completion listener reads isShowAD at the moment playback ends.
        getAD();// 获取广告
        startAminan();// 开始动画
        // Runs last, so for a logged-in user with a push notification it can finish this activity
        // during onCreate, before the video ends.
        checkUserInfo();
    }

    /**设置图标*/
    private void setChannelLogo() {
        ImageView ivChannelLogo = (ImageView) findViewById(R.id.iv_channel_logo);
        //获取渠道
        String channel = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
        // Any channel other than the three listed hides the logo view.
        switch (channel) {
            case "sanx":
                ivChannelLogo.setImageResource(R.drawable.channel_logo_samsung);
                break;
            case "uc":
                ivChannelLogo.setImageResource(R.drawable.channel_logo_uc);
                break;
            case "360":
                ivChannelLogo.setImageResource(R.drawable.channel_logo_360);
                break;
            default:
                ivChannelLogo.setVisibility(View.GONE);
        }
    }

    /**启动动画 开始*/
    private void startAminan() {
        // 启动动画的raw资源id
        String uri = "android.resource://" + getPackageName() + "/2131099664";
        // The video is loaded from a packaged raw resource by numeric id; registering this
        // activity as error listener sends playback failures to onError.
        start_animation.setVideoURI(Uri.parse(uri));
        start_animation.setOnErrorListener(this);
        start_animation.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume zero makes the splash video play silently.
                mp.setVolume(0, 0);
                start_animation.start();
            }
        });
        start_animation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With an advert, LOAD_ANIMATION_FINISH is posted 3000 ms later and the advert is
                // shown meanwhile; without one it is posted at once, so the next screen follows
                // right after the video.
                Message msg = Message.obtain();
                msg.what = LOAD_ANIMATION_FINISH;
                if (isShowAD) {
                    handler.sendMessageDelayed(msg, SPLASH_AD_MS);
                    showAd();
                } else {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**显示广告*/
    private void showAd() {
        // Nothing is shown when the advert or its picture URL is missing; the image is loaded at
        // the screen width in pixels.
        if (ad != null && !TextUtils.isEmpty(ad.getPictureUrl())) {
            int maxWidth = DeviceUtils.getWidthPixels();
            ImageLoader.getInstance().display(sdvAD, ad.getPictureUrl(), maxWidth, new ImageLoader.LoadCallbackListener() {
                @Override
                public void onFinish() {
                    // The click listener is attached only after the image has loaded, so taps
                    // during loading do nothing.
                    sdvAD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int action = ad.getAction();//广告行为 1跳转H5页面
                            // With an empty link the tap is ignored and the timer still leads on
                            // to the next screen.
                            if (!TextUtils.isEmpty(ad.getLink())) {
                                // Action 1 opens the link inside ADActivity with the advert name;
                                // any other value hands the link to the system as an ACTION_VIEW
                                // intent.
                                if (action == 1) {
                                    // isToOut is set before leaving so the pending
                                    // LOAD_ANIMATION_FINISH does nothing; when the user comes
                                    // back, onRestart moves on instead.
                                    isToOut = true;
                                    Intent intent = new Intent(SplashActivity.this, ADActivity.class);
                                    intent.putExtra(ADActivity.PARAM_URL, ad.getLink());
                                    intent.putExtra(ADActivity.PARAM_NAME, ad.getName());
                                    startActivity(intent);
                                } else {
                                    isToOut = true;
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri url = Uri.parse(ad.getLink());
                                    intent.setData(url);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**获取广告*/
    private void getAD() {
        // Results are observed on the main thread, so onSuccess can set ad and isShowAD without
        // further thread switching.
        apiService.getAD()
                .compose(RxJavaHelper.<ResponseAD>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseAD>(SplashActivity.this) {
                    @Override
                    public void onSuccess(ResponseAD responseAD) {
                        ad = responseAD.getItem();
                        // isShowAD becomes true only for an advert with a picture URL; an empty
                        // response leaves it as it was.
                        if (ad != null && !TextUtils.isEmpty(ad.getPictureUrl())) {
                            isShowAD = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the default error handling, the video setup in startAminan runs
                        // again.
                        super.onError(e);
                        startAminan();// 开始动画
                    }
                });
    }

    /**判断用户是否登陆*/
    private void checkUserInfo() {
        // Everything here requires a login; logged-out users just wait for the splash timer.
        if (DidaLoginUtils.isLogin()) {
            DidaRongCloudUtils.connectRongCloud(this);
            //如果我的信息为空,重新进行获取

            Contact contact = SPUtil.getObject("1021", Contact.class);
            if (contact == null) {
                MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
                api.getMyInfo()
                        .compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseGetContact>(SplashActivity.this) {
                            @Override
                            public void onSuccess(ResponseGetContact response) {
                                SPUtil.putObject("1021", response.getItem());
                            }
                        });
            }

            // A push notification routes straight to its target screen, which also finishes the
            // splash.
            if (notification != null && DidaLoginUtils.isLogin()) {
                toOtherActivity();
            }
        }
    }

    /**启动其他Activity*/
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this stopped activity, for example from an advert page, moves on at once
        // instead of waiting for the timer.
        goNextActivity();
    }

    private void goNextActivity() {
        // When the stored flag is false the guide screen opens and the splash finishes; otherwise
        // the main tabs open.
        if (!SPUtil.getBoolean("1005")) {
            isToMain = false;
            Intent intent = new Intent(this, EntryGuidActivity.class);
            startActivity(intent);
            finish();
        } else {
            try {
                Intent intent = new Intent(this, MainTabActivity.class);
                // NEW_TASK with CLEAR_TASK clears the current task, this splash included, before
                // the main tabs start, so no explicit finish is needed here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dropping all pending messages keeps a delayed LOAD_ANIMATION_FINISH from navigating
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on every resume, so the SDK setup, the location service and the start-up tasks run again
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //启动SDK
        App.getInstance().getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //讯飞
                XunFeiManager.getInstance().init(App.getInstance().getContext(), "XUNFEI_APP_ID");
                // 初始化微信
                WeixinManager.getInstance().init(App.getInstance().getContext(), SocialConfig.WEIXIN_APPID);
                //初始化腾讯
                TencentManager.getInstance().initTencent(App.getInstance().getContext(), SocialConfig.QQ_APPID);

                //微博
                WeiboManager.getInstance().init(App.getInstance().getContext(), SocialConfig.WEIBO_APPID);
            }
        });
        // These jobs are called in this order on the main thread; most only start a service or
        // subscribe to a request and return at once.
        Task task = new StartTask();
        task.getLocation(this);
        task.postClientInfo(this);
        task.getShareConfig(this);
        task.initDefaultShareImage();
        task.getMyClubCount(this);
        task.uploadService(this);
        task.updateApp(this);
        task.deviceInfo(this);

    }

    private void toOtherActivity() {
        int view = notification.getView();
        long id = notification.getId();
        int category = notification.getCategory();
        long clubId = notification.getClubId();
        // The view code picks the screen: 1 system notice detail, 2 game detail for category 3 or
        // 4 and game list detail otherwise, 6 headline detail, 7 club detail; any other code opens
        // nothing.
        switch (view) {
            case 1:
                //系统通知
            {
                Intent intent = new Intent(this, NotificationDetailActivity.class);
                intent.putExtra("param_actor_id", id);
                intent.putExtra("param_actor_name", notification.getName());
                startActivity(intent);
            }
            break;
            case 2: {
                Intent intent;
                if (4 == category || 3 == category) {
                    intent = new Intent(this, GameDetailsActivity.class);
                    intent.putExtra("param_game_id", id);
                } else {
                    intent = new Intent(this, GameListDetailsActivity.class);
                    intent.putExtra("param_game_id", id);
                }
                startActivity(intent);
                break;
            }
            case 6: {

                Intent intent = new Intent(this, HeadLineDetailActivity.class);
                intent.putExtra("detail_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case 7: {
                Intent intent = new Intent(SplashActivity.this, ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
                // clubId goes in as the club id and the notification id as the club picture
                // parameter.
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_PIC, id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }

            default:break;
        }
        // The splash finishes for every view code, unknown ones included, and both timer messages
        // are removed so it cannot navigate a second time.
        finish();
        handler.removeMessages(LOAD_ANIMATION_FINISH);
        handler.removeMessages(SPLASH_TIEM);

    }


    /**
     * Created during construction on the main thread, so it runs on the main looper; it drives the
     * two-step timer, SPLASH_TIEM then LOAD_ANIMATION_FINISH.
     */
    public Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // SPLASH_TIEM waits 3000 ms before LOAD_ANIMATION_FINISH when an advert is
                // available, showing it meanwhile, and 1000 ms otherwise.
                case SPLASH_TIEM: {
                    Message msgs = Message.obtain();
                    msgs.what = LOAD_ANIMATION_FINISH;
                    if (isShowAD) {
                        handler.sendMessageDelayed(msgs, SPLASH_AD_MS);
                        showAd();
                    } else {
                        handler.sendMessageDelayed(msgs, SPLASH_ANIMATION_MS);
                    }
                }
                break;
                case LOAD_ANIMATION_FINISH:
                    // While the user is away on an advert page the timer is ignored; onRestart
                    // handles the return.
                    if (isToOut) {
                        //用户已点击广告离开
                    } else {
                        goNextActivity();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "onError: what :" + what + " extra:" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // MEDIA_ERROR_UNKNOWN with extra -38 switches once to a fallback raw video with
                // the same silent playback and completion handling; this activity stays the error
                // listener.
                if (extra == -38 && !isFallbackPlayed) {
                    isFallbackPlayed = true;
                    // 备用动画的raw资源id
                    String uri = "android.resource://" + getPackageName() + "/2131099665";
                    start_animation.setVideoURI(Uri.parse(uri));
                    start_animation.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setVolume(0, 0);
                            start_animation.start();
                        }
                    });
                    start_animation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Message msg = Message.obtain();
                            msg.what = LOAD_ANIMATION_FINISH;
                            if (isShowAD) {
                                handler.sendMessageDelayed(msg, SPLASH_AD_MS);
                                showAd();
                            } else {
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    return true;
                }
                break;
        }
        // Any other error, or a repeat of -38, skips the video and starts the timer via
        // SPLASH_TIEM; returning true marks the error handled, so MediaPlayer does not also call
        // the completion listener.
        handler.sendEmptyMessage(SPLASH_TIEM);
        return true;
    }
}
