/*
 * Shows one game, loaded by the id passed in the intent, as a map with the gym marker and member
 * portraits, a detail panel, a row of bottom buttons and a popup menu, and runs join, quit,
 * cancel, pay, chat and share from them. Loading starts only after the map reports it has loaded.
 * From then on, featureGameDetail derives flags from the server time (creator, today, report
 * window, large zoom, unpaid kick) and then drives the popup, map, detail and member-location
 * steps in that order. A main-thread Handler runs the one-second unpaid countdown, the 20-second
 * member-location polling and the timing of the push-count bubble. Most actions end by reloading
 * the details, either directly or through EventBus events that this activity also receives.
 */
package com.lannovik.dida.droid.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.MemberLocation;
import com.lannovik.dida.droid.bean.PushDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.TimeInfo;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.eventbus.LocationEvent;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestParticipant;
import com.lannovik.dida.droid.rest.model.RequestPaybyWallet;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.model.ResponseGetMemberLocation;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseGetPushCount;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.pay.Order;
import com.lannovik.dida.droid.thirdplatform.pay.PayCallback;
import com.lannovik.dida.droid.thirdplatform.pay.PayManager;
import com.lannovik.dida.droid.thirdplatform.pay.PayResult;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens to clicks for every tappable view, including the popup items, and acts as the map's
 * marker click listener.
 */
public class TodayGameDetailActivity extends DidaBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {

    /**
     * Intent extra carrying the game id as a long. initData reads it with a default of -1, and
     * gameChat returns early when it is still -1.
     */
    public static final String PARAM_GAME_ID = "param_game_id";
    /**
     * 是否需要动画
     */
    public static final String PARAM_HAS_ANIMATION = "param_has_animation";

    /**
     * 是否是ClubPrivate
     */
    public static final String PARAM_IS_CLUB_PRIVATE = "param_is_club_private";

    /**
     * Request code for the TodayGameActivity edit screen, opened from both the bottom edit button
     * and the popup. A RESULT_OK reply reloads the details with the spread animation turned off.
     */
    public static final int REQUEST_EDIT_GAME = 301;

    /**
     * Pattern for the server time once its fractional part is cut off, and for the begin and end
     * strings built as date plus space plus time. Those time parts must therefore carry seconds.
     */
    private static final String DATE_FORMAT_YEAR_TO_SECONDS = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_YEAR_TO_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_MOUTH_TO_MINUTE = "MM月dd日 HH:mm";
    /**
     * Used only to reduce the server time and the begin time to a calendar day, so that two equal
     * strings mark the game as today's.
     */
    private static final String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";

    /**
     * 开赛前半小时内，放大地图并刷新成员位置
     */
    private static final long SHOW_MEMBER_LOCATION_CHANGE_TIME = 30 * 60 * 1000;
    /**
     * 刷新成员位置间隔
     */
    private static final long REFRESH_MEMBER_LOCATION_TIME = 20 * 1000;
    /**
     * 未支付踢人时间
     */
    private static final long KICK_WITH_NO_PAY = 15 * 60 * 1000;
    /**
     * 记分有效期时间
     */
    private static final long TIME_REPORT_DURATION = 24 * 60 * 60 * 1000;

    /**
     * Handler message codes. The show code is posted 6000 ms after the spread animation starts,
     * and the hide code 2000 ms after the bubble appears.
     */
    private static final int MSG_SHOW_PUSH_COUNT = 1000;
    private static final int MSG_HIDE_PUSH_COUNT = 1001;
    /**
     * Re-sent after each successful poll inside the pre-game window, and after every failed poll
     * for a joined user.
     */
    private static final int MSG_REFRESH_MEMBER_LOCATION = 1002;
    /**
     * Carries a TimeInfo in obj. Each tick re-posts a new message one second later until the count
     * reaches 0:00.
     */
    private static final int MSG_REFRESH_KICK_TIME = 1003;

    private static final int EDN_TIME = 5;
    private static final int START_TIME = 0;

    /**
     * Countdown bar shown while an unpaid joined player still has time left. It is hidden when the
     * time runs out or when the kick conditions no longer hold.
     */
    private LinearLayout llTimePrompt;
    private TextView tvTimeInfo;

    /**
     * gameID
     */
    private long gameId;

    /**
     * Detail panel toggled by the show and hide arrows. Its touch listener tracks drags to stop
     * the scroll hint.
     */
    private ScrollView svGameDetail;
    private MapView mMapView;
    private TextView tvTitle;
    private BaiduMap mBaiduMap;

    /**
     * Becomes true only in the map-loaded callback and false in onDestroy. setMarkerSelect draws
     * nothing while it is false.
     */
    private boolean isMapVisiable = false;
    /**
     * Set to true by a drag of more than 30 px in the detail panel and never set back after
     * initData, so the scroll hint is not started again once the user has scrolled.
     */
    private boolean isTouchMove;

    /**
     * Single AnimatorSet created in initData. The show-detail click fills and starts it, and a
     * drag ends it.
     */
    private AnimatorSet set;

    /**
     * 是否显示动画
     */
    private boolean hasAnimation;

    /**
     * 是否是私有球队
     */
    private boolean isClubPrivate;

    /**
     * Gym position taken from the game in fetchLocation. showPushCount anchors its info window
     * here, so it must run after fetchLocation.
     */
    private LatLng mLatlng;

    /**
     * 推送数量
     */
    private int mPushCount;

    /**
     * 显示征友详情
     */
    private ImageView ivShowDetail;

    /**
     * 隐藏征友详情
     */
    private ImageView ivHideDetail;

    /**
     * Arrow image animated upward and faded as a scroll hint when the detail content is taller
     * than the panel.
     */
    private ImageView ivMove;

    /**
     * First-use guide overlay. Tapping it moves from the chat hint to the share hint and then
     * closes it.
     */
    private FrameLayout flGuide;
    private ImageView ivGuideShare;
    private ImageView ivGuideChat;

    /**
     * Menu opened from the more icon. updatePopupWindow sets which of its items are visible each
     * time details load.
     */
    private PopupWindow popupWindow;
    private TextView tvShare;
    private TextView tvMember;
    /**
     * 编辑征友
     */
    private TextView tvEdit;
    /**
     * 取消征友
     */
    private TextView tvCancel;
    /**
     * 退出征友
     */
    private TextView tvQuit;
    /**
     * 记分
     */
    private TextView tvReport;
    /**
     * 支付帮助
     */
    private TextView tvPayDescribe;
    /**
     * Anchor view for the popup. iv_more shows the popup as a drop-down under it.
     */
    private View popupBorder;

    private TextView tvGameName;
    private TextView tvGameField;
    private TextView tvGameDuration;
    private TextView tvGameType;
    private TextView tvGameLimit;
    private TextView tvCreaterName;
    private ImageView ivCallPhone;
    private TextView tvGameDescription;
    /**
     * 消费
     */
    private LinearLayout llGameCost;
    /**
     * Shows either the online fee alone or the online and offline fees, depending on whether the
     * game is recommended.
     */
    private TextView tvCost;

    /**
     * 球场名字
     */
    private TextView tvGymName;
    /**
     * 征友开始时间
     */
    private TextView tvBeginTime;

    /**
     * 加入征友
     */
    private LinearLayout llJoinGame;
    /**
     * Shows the joined-user count in the join button. It is shown one lower after an unpaid kick
     * so that the current user is not counted.
     */
    private TextView tvJoinCount;
    /**
     * 编辑征友
     */
    private LinearLayout llEditGame;
    /**
     * 支付
     */
    private LinearLayout llPay;
    private TextView tvPayCount;

    /**
     * Shown instead of the pay button once the pay state reports paid, with the amount that was
     * paid.
     */
    private LinearLayout llPayFinish;
    private TextView tvPayFinishCount;

    /**
     * 征友已取消或者比赛已结束状态
     */
    private LinearLayout llGameCancelFinish;
    private TextView tvGameCancelFinish;

    /**
     * 征友成员
     */
    private LinearLayout llGameMember;
    /**
     * Divider shown whenever any bottom status button is visible. The guide overlay reads its
     * visibility to choose where to point the chat hint.
     */
    private View vBorder;
    private LinearLayout llChat;

    /**
     * 球队数据
     */
    private Game game;

    /**
     * 创始人
     */
    private boolean isCreator;

    /**
     * 是否是当天的比赛
     */
    private boolean isTodayGame;

    /**
     * 是否可以记分
     */
    private boolean isReport;

    /**
     * 是否是放大地图标识
     */
    private boolean isLargeZoom;

    /**
     * 是否需要未支付踢人
     */
    private boolean isNoPayKick;

    /**
     * 球场定位
     */
    private BitmapDescriptor gymMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_icon_place_small);
    private BitmapDescriptor gameFullMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_game_type_full);

    /**
     * One waiting dialog shared by cancel, join, quit, WeChat pay and wallet pay. It is created on
     * first use and shown again later, and every response path dismisses it if it is showing.
     */
    private Dialog waitingDlg;

    /**
     * 按下时的Y坐标
     */
    private float downY;

    /**
     * Spread-animation view placed on the map at the gym. It is removed when the push-count bubble
     * takes its place.
     */
    private ImageView ivGymPortrait;

    /**
     * Created on the activity's construction thread, so every message here is handled on the main
     * thread alongside the Rx callbacks that post them.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PUSH_COUNT:
                    // 展示推送数量
                    showPushCount();
                    break;
                case MSG_HIDE_PUSH_COUNT:
                    // 隐藏推送数量
                    hidePushCount();
                    break;
                case MSG_REFRESH_MEMBER_LOCATION:
                    fetchMemberLocation(false);
                    break;
                case MSG_REFRESH_KICK_TIME:
                    TimeInfo info = (TimeInfo) msg.obj;
                    long minute = info.getMinute();
                    long seconds = info.getSeconds();

                    // Counts down one second per tick. For example, 4:00 becomes 3:59, because the
                    // minute drops and the seconds go from 0 to 59, and 3:59 becomes 3:58. At 0:00
                    // the chain stops: the bar hides, the kick flag is set, the details reload and
                    // the kick request is sent.
                    if (0 == seconds) {
                        if (0 == minute) {
                            llTimePrompt.setVisibility(View.GONE);
                            isNoPayKick = true;
                            featureGameDetail();
                            kickNoPayPlayer();
                            // Breaks out without posting another message, which ends the countdown
                            // chain.
                            break;
                        }
                        minute = minute - 1;
                        seconds = seconds + 59;
                    } else {
                        seconds = seconds - 1;
                    }
                    info.setMinute(minute);
                    info.setSeconds(seconds);

                    // A new Message is built for each tick because the one being handled is still
                    // owned by the Looper. The same TimeInfo instance is reused as its payload.
                    Message message = new Message();
                    message.what = MSG_REFRESH_KICK_TIME;
                    message.obj = info;
                    // The text is updated before the next tick is scheduled, so the shown time
                    // matches the values just stored in info.
                    tvTimeInfo.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle, minute + "", seconds + ""));
                    mHandler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_today_game_detail);

        initView();
        initData();
        initMap();

        // Registers for the onEventMainThread handlers below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view field, attaches this activity as the click listener for each tappable one,
     * adds the drag detector on the detail panel and builds the popup menu.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView ivMore = (ImageView) findViewById(R.id.iv_more);
        popupBorder = findViewById(R.id.popup_border);
        mMapView = (MapView) findViewById(R.id.mapView);
        ImageView ivCenterLocation = (ImageView) findViewById(R.id.ivCenterLocation);
        ivShowDetail = (ImageView) findViewById(R.id.iv_show_game_detail);
        ivHideDetail = (ImageView) findViewById(R.id.iv_hide_game_detail);
        svGameDetail = (ScrollView) findViewById(R.id.sv_game_detail);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_game_detail);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvGameField = (TextView) findViewById(R.id.tv_game_field);
        tvGameDuration = (TextView) findViewById(R.id.tv_game_duration);
        tvGameType = (TextView) findViewById(R.id.tv_game_type);
        tvGameLimit = (TextView) findViewById(R.id.tv_game_limit);
        tvCreaterName = (TextView) findViewById(R.id.tv_creater_name);
        ivCallPhone = (ImageView) findViewById(R.id.iv_call_phone);
        tvGameDescription = (TextView) findViewById(R.id.tv_game_description);
        llGameCost = (LinearLayout) findViewById(R.id.ll_game_detail_cost);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        ImageView ivNav = (ImageView) findViewById(R.id.iv_gym_nav);
        tvGymName = (TextView) findViewById(R.id.tv_gym_name);
        tvBeginTime = (TextView) findViewById(R.id.tv_gym_begin_time);
        llJoinGame = (LinearLayout) findViewById(R.id.ll_join_game);
        tvJoinCount = (TextView) findViewById(R.id.tv_join_count);
        llEditGame = (LinearLayout) findViewById(R.id.ll_edit_game);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        tvPayCount = (TextView) findViewById(R.id.tv_pay_count);
        llPayFinish = (LinearLayout) findViewById(R.id.ll_pay_finish);
        tvPayFinishCount = (TextView) findViewById(R.id.tv_pay_finish_count);
        llGameCancelFinish = (LinearLayout) findViewById(R.id.ll_game_cancel_finish);
        tvGameCancelFinish = (TextView) findViewById(R.id.tv_game_cancel_finish);
        llGameMember = (LinearLayout) findViewById(R.id.ll_game_member);
        TextView view = (TextView) findViewById(R.id.tv_game_member);
        vBorder = findViewById(R.id.vBorder);
        llChat = (LinearLayout) findViewById(R.id.ll_chat);
        llTimePrompt = (LinearLayout) findViewById(R.id.ll_time_prompt);
        tvTimeInfo = (TextView) findViewById(R.id.tv_time_info);
        ivMove = (ImageView) findViewById(R.id.iv_move);
        flGuide = (FrameLayout) findViewById(R.id.fl_guide);
        ivGuideShare = (ImageView) findViewById(R.id.iv_guide_share);
        ivGuideChat = (ImageView) findViewById(R.id.iv_guide_chat);

        tvTitle.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivCenterLocation.setOnClickListener(this);
        ivShowDetail.setOnClickListener(this);
        ivHideDetail.setOnClickListener(this);
        ivCallPhone.setOnClickListener(this);
        tvGymName.setOnClickListener(this);
        ivNav.setOnClickListener(this);
        llJoinGame.setOnClickListener(this);
        llEditGame.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llGameMember.setOnClickListener(this);
        llChat.setOnClickListener(this);
        flGuide.setOnClickListener(this);

        // Watches drags inside the detail panel so that the looping scroll hint stops once the
        // user actually scrolls.
        svGameDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // ACTION_DOWN falls through into the MOVE case on purpose. Right after
                    // recording downY the difference is 0, so nothing more happens on the down
                    // event itself.
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // Only a vertical travel of more than 30 px counts as a scroll. Smaller
                        // jitter leaves the hint running.
                        if (30 < Math.abs(moveY - downY)) {
                            isTouchMove = true;
                            if (null != set && set.isRunning()) {
                                set.end();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returns false so the ScrollView still receives the event and scrolls normally.
                return false;
            }
        });

        initPopupWindow();
    }

    /**
     * Inflates the popup menu and binds its items to this click listener. The popup is 200 dp wide
     * and wraps its height.
     */
    private void initPopupWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_layout_today_detail, null);
        tvShare = (TextView) layout.findViewById(R.id.tv_share);
        tvMember = (TextView) layout.findViewById(R.id.tv_member);
        tvEdit = (TextView) layout.findViewById(R.id.tv_edit);
        tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tvQuit = (TextView) layout.findViewById(R.id.tv_quit);
        tvReport = (TextView) layout.findViewById(R.id.tv_report);
        tvPayDescribe = (TextView) layout.findViewById(R.id.tv_pay_describe);
        tvShare.setOnClickListener(this);
        tvMember.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvQuit.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvPayDescribe.setOnClickListener(this);

        popupWindow = new PopupWindow(layout, DeviceUtils.dp2px(App.getInstance().getContext(), 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, even though it is transparent, together with the focusable
        // and outside-touchable flags, so that a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_transparent)));
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow可点击屏幕外退出
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    /**
     * Resets the per-screen flags and reads the intent extras. With no extras, gameId stays -1 and
     * the animation and club-private flags stay false.
     */
    private void initData() {
        isCreator = false;
        hasAnimation = false;
        mPushCount = 0;
        // Clearing the member list and portrait array here means setMarkerSelect has nothing to
        // remove on its first draw.
        gameBeginTime = 0;
        gameMemberList = null;
        sdvMemberPortrait = null;
        isLargeZoom = false;
        isNoPayKick = false;
        isTouchMove = false;
        isTodayGame = false;
        isReport = false;

        set = new AnimatorSet();

        if (null != getIntent()) {
            // A missing id leaves -1, and that value is still sent in the detail request.
            gameId = getIntent().getLongExtra(PARAM_GAME_ID, -1);
            hasAnimation = getIntent().getBooleanExtra(PARAM_HAS_ANIMATION, false);
            isClubPrivate = getIntent().getBooleanExtra(PARAM_IS_CLUB_PRIVATE, false);
        }
    }

    /**
     * Loads the game and recomputes every time-based flag from the server's clock instead of the
     * device's, then refreshes the popup, map, panel and member portraits in that order. It is
     * called on map load, after login, edit, pay, cancel, quit, join and kick events, and when the
     * unpaid countdown ends.
     */
    private void featureGameDetail() {
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getGameDetails(token, gameId).compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGameDetails>(this) {
                    @Override
                    public void onSuccess(ResponseGetGameDetails responseGetGameDetails) {
                        if (null != responseGetGameDetails) {
                            game = responseGetGameDetails.getItem();
                            String serverTime = responseGetGameDetails.getServerTime();

                            // 当前时间
                            long curreTime = 0;
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_SECONDS, Locale.getDefault());
                            SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_DAY, Locale.getDefault());
                            // The server time is expected to hold a '.' after the seconds. The
                            // text before it is parsed with yyyy-MM-dd HH:mm:ss, and on a parse
                            // error curreTime stays 0.
                            int endIndex = serverTime.indexOf(".");
                            try {
                                curreTime = simpleDateFormat.parse(serverTime.substring(0, endIndex)).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            /**未支付踢人检查**/
                            if (null != game && game.isJoined()
                                    && (game.isRecommend() || game.getOnlinePay() > 0)
                                    && Game.PAYSTATEHAVE != game.getPayState()
                                    && Game.STATE_OPEN == game.getState()
                                    && game.getCreator() != DidaLoginUtils.getCurrentID()) {

                                long joinTime = 0;
                                String joinTimeEnd = game.getJoinTime();
                                int joinEndIndex = serverTime.indexOf(".");
                                try {
                                    joinTime = simpleDateFormat.parse(joinTimeEnd.substring(0, joinEndIndex)).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Milliseconds the player has already spent in the game by server
                                // time.
                                long duration = curreTime - joinTime;

                                // With time left and an online fee, the remainder is split into
                                // minutes and seconds. For example, 630,000 ms elapsed leaves
                                // 270,000 ms, which is shown as 4 minutes 30 seconds and then
                                // counted down by the handler.
                                if (duration < KICK_WITH_NO_PAY && game.getOnlinePay() > 0) {
                                    String minute = String.valueOf((KICK_WITH_NO_PAY - duration) / (60 * 1000));
                                    String seconds = String.valueOf(((KICK_WITH_NO_PAY - duration) % (60 * 1000)) / 1000);
                                    tvTimeInfo.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle, minute, seconds));
                                    llTimePrompt.setVisibility(View.VISIBLE);
                                    // Removes any countdown already queued, so that a reload
                                    // during the countdown does not leave two chains ticking at
                                    // double speed.
                                    mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                                    Message message = new Message();
                                    TimeInfo info = new TimeInfo();
                                    info.setMinute(Long.valueOf(minute));
                                    info.setSeconds(Long.valueOf(seconds));
                                    message.obj = info;
                                    message.what = MSG_REFRESH_KICK_TIME;
                                    mHandler.sendMessageDelayed(message, 1000);
                                } else {
                                    // Reached when the 15 minutes have passed, or when the game is
                                    // recommended without an online fee. The kick is then
                                    // requested at once, with no countdown.
                                    llTimePrompt.setVisibility(View.GONE);
                                    isNoPayKick = true;
                                    kickNoPayPlayer();
                                }
                            } else {
                                // Any condition failing, for example after paying, hides the bar
                                // and clears the kick flag, which brings the pay or paid button
                                // back.
                                llTimePrompt.setVisibility(View.GONE);
                                isNoPayKick = false;
                            }

                            if (null != game) {
                                String beginTimeEnd = game.getBeginDate() + " " + game.getBeginTime();
                                try {
                                    // A parse failure leaves gameBeginTime at its previous value,
                                    // which is 0 on the first load. The zoom checks below skip the
                                    // time window when it is 0.
                                    gameBeginTime = simpleDateFormat.parse(beginTimeEnd).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String endTimeEnd = game.getEndDate() + " " + game.getEndTime();
                                long endTime = 0;

                                try {
                                    endTime = simpleDateFormat.parse(endTimeEnd).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Scoring is allowed from kick-off until 24 hours after the end.
                                // With curreTime 0 after a failed parse, this is false.
                                isReport = curreTime >= gameBeginTime && (curreTime <= (TIME_REPORT_DURATION + endTime));

                                Date date = new Date();
                                date.setTime(curreTime);
                                String curre = simpleDateFormatDay.format(date);
                                date.setTime(gameBeginTime);
                                String begin = simpleDateFormatDay.format(date);
                                // Both instants are formatted to yyyy-MM-dd with the device locale
                                // and compared as text. The time of day plays no part.
                                isTodayGame = curre.equalsIgnoreCase(begin);

                                /**动效部分**/
                                if (game.isJoined() && 0 != curreTime && 0 != gameBeginTime && (Game.STATE_OPEN == game.getState())) {
                                    // 是否是开赛前半小时内，显示更大的地图
                                    long duration = gameBeginTime - curreTime;
                                    // Zooms in only while kick-off is still ahead and under 30
                                    // minutes away. For example, begin 19:00 and server 18:45
                                    // gives 900,000 ms, which is inside the window, while 18:20
                                    // gives 2,400,000 ms, which is outside it.
                                    isLargeZoom = (0 < duration && SHOW_MEMBER_LOCATION_CHANGE_TIME > duration);
                                } else {
                                    // Outside that case, only a started game the user has joined
                                    // gets the larger zoom.
                                    isLargeZoom = (Game.STATE_STARTED == game.getState() && game.isJoined());
                                }

                                User user = SPUtil.getObject("1019", User.class);
                                // isCreator compares the stored User object's id with the creator.
                                // With no stored user it is false, so creator controls stay
                                // hidden.
                                isCreator = (null != user
                                        && user.getUserId() == game.getCreator());

                                // Must run after isCreator and isReport are set, because the item
                                // visibility depends on them.
                                updatePopupWindow();

                                // The push count is only needed for the animated, same-day bubble,
                                // so other visits skip the request.
                                if (hasAnimation && isTodayGame) {
                                    fetchPush();
                                }
                                // fetchLocation reads isLargeZoom and isTodayGame, and
                                // showGameDetails reads isCreator and isNoPayKick, so both run
                                // after the flags above. fetchMemberLocation(true) goes last so
                                // its first response can post the LocationEvent.
                                fetchLocation();
                                showGameDetails();
                                fetchMemberLocation(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only go through the base subscriber. The screen keeps whatever
                        // the last successful load showed.
                        super.onError(e);
                    }
                });
    }

    /**
     * Hides every menu item, then re-shows each one by role and state. The pay help item is always
     * visible, and the member list is shown to non-creators in any state.
     */
    private void updatePopupWindow() {
        tvShare.setVisibility(View.GONE);
        tvMember.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvQuit.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvReport.setVisibility(View.GONE);
        tvPayDescribe.setVisibility(View.VISIBLE);

        // 未开赛的情况，创始人可以编辑,参与者可以退出
        if (null != game && Game.STATE_OPEN == game.getState()) {
            tvShare.setVisibility(View.VISIBLE);

            if (isCreator) {
                tvEdit.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            } else if (game.isJoined()) {
                tvQuit.setVisibility(View.VISIBLE);
            }
        }

        if (!isCreator) {
            tvMember.setVisibility(View.VISIBLE);
        }

        // 可以记分
        if (null != game && game.isJoined() && Game.STATE_CANCELLED != game.getState()
                && game.getCreator() != DidaLoginUtils.getCurrentID()
                && isReport && !isNoPayKick) {
            // The report item needs all of the following: the user has joined, the game is not
            // cancelled, the user is not the creator, the time is inside the report window, and no
            // unpaid kick is pending.
            tvReport.setVisibility(View.VISIBLE);
        }

        // 比赛已不是未开赛状态，且是创始人
        if (null != game && game.getCreator() == DidaLoginUtils.getCurrentID() && Game.STATE_OPEN != game.getState()) {
            if (tvReport.getVisibility() == View.VISIBLE) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Asks the server to remove unpaid players, but only while the game is open. Success and
     * failure both clear isNoPayKick, so the flag lasts only until the request settles.
     */
    private void kickNoPayPlayer() {
        // 比赛未结束才调用
        if (null != game && Game.STATE_OPEN == game.getState()) {
            GameApiService api = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken();
            api.kickNoPayPlayer(token, gameId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> str) {
                            isNoPayKick = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isNoPayKick = false;
                        }
                    });
        }
    }

    /**
     * Fetches the push count for the bubble. An empty item leaves mPushCount unchanged.
     */
    private void fetchPush() {
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getPushDetail(token, gameId, true).compose(RxJavaHelper.<ResponseGetPushCount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPushCount>(this) {
                    @Override
                    public void onSuccess(ResponseGetPushCount responseGetPushCount) {
                        PushDetail pushDetail = responseGetPushCount.getItem();
                        if (null != pushDetail) {
                            mPushCount = pushDetail.getCount();
                        }
                    }
                });
    }

    /**
     * Fills the detail panel from game and then calls updateButtonState. It expects game to be
     * non-null and the begin and end times to hold at least HH:mm, because they are cut to five
     * characters.
     */
    private void showGameDetails() {
        tvTitle.setText(game.getName());
        tvGameName.setText(game.getName());
        if (Game.FIELD_ALL == game.getHalfField()) {
            tvGameField.setText(R.string.str_game_full_field);
        } else {
            tvGameField.setText(R.string.str_game_half_field);
        }
        // The duration text comes from the begin and end dates together with their HH:mm parts.
        String duration = DidaTimeUtils.endCalendarToDuration(game.getBeginDate(),
                game.getBeginTime().substring(0, 5),
                game.getEndDate(),
                game.getEndTime().substring(0, 5));
        tvGameDuration.setText(App.getInstance().getResources().getString(R.string.str_time_hour_count, duration));

        if (Game.VISIBILITY_PUBLIC == game.getVisibility()) {
            tvGameType.setText(R.string.game_public);
        } else {
            tvGameType.setText(R.string.game_private);
            if (isClubPrivate) {
                // For a club-private game the private label is replaced with the literal training
                // text.
                tvGameType.setText("队内训练");
            }
        }
        if (game.getLimits() > 0) {
            tvGameLimit.setText(App.getInstance().getResources().getString(R.string.str_join_team_count, game.getLimits()));
        } else {
            tvGameLimit.setText(R.string.str_game_count_unlimit);
        }
        tvCreaterName.setText(App.getInstance().getResources().getString(R.string.str_creater_name, game.getCreatorName()));
        // The call button is only for non-creators who have joined. The creator and non-members
        // never see it.
        if (isCreator) {
            ivCallPhone.setVisibility(View.GONE);
        } else {
            // 参赛之后才能打电话
            if (game.isJoined()) {
                ivCallPhone.setVisibility(View.VISIBLE);
            } else {
                ivCallPhone.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(game.getSummary())) {
            tvGameDescription.setText(R.string.str_game_description_hint);
        } else {
            tvGameDescription.setText(game.getSummary());
        }

        // The cost row appears only when there is an online fee. The text below is set regardless
        // of that.
        if (game.getOnlinePay() > 0) {
            llGameCost.setVisibility(View.VISIBLE);
        } else {
            llGameCost.setVisibility(View.GONE);
        }

        if (game.isRecommend()) {
            tvCost.setText(App.getInstance().getResources().getString(R.string.str_game_online_offline_cost,
                    String.valueOf(game.getOnlinePay()), String.valueOf(game.getOfflinePay())));
        } else {
            tvCost.setText(App.getInstance().getResources().getString(R.string.str_game_per_cost,
                    String.valueOf(game.getOnlinePay())));
        }

        llChat.setVisibility(View.VISIBLE);

        // Re-renders "yyyy-MM-dd HH:mm" as "MM月dd日 HH:mm" in the CHINA locale. If parsing fails,
        // the unformatted date and time are shown.
        String beginTime = game.getBeginDate() + " " + game.getBeginTime().substring(0, 5);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date;
        try {
            date = sdf.parse(beginTime);
            sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            beginTime = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvGymName.setText(game.getGymName());
        tvBeginTime.setText(beginTime);

        // Runs last because it reads isCreator and isNoPayKick, which featureGameDetail has
        // already set.
        updateButtonState();
    }

    /**
     * 更新Button状态
     */
    private void updateButtonState() {
        // Every bottom control starts hidden, so each branch below only needs to show the ones
        // that apply to the current state and role.
        llJoinGame.setVisibility(View.GONE);
        llEditGame.setVisibility(View.GONE);
        llPay.setVisibility(View.GONE);
        llPayFinish.setVisibility(View.GONE);
        llGameMember.setVisibility(View.GONE);
        llGameCancelFinish.setVisibility(View.GONE);
        vBorder.setVisibility(View.GONE);
        llChat.setVisibility(View.GONE);

        int gameState = game.getState();
        if (Game.STATE_OPEN == gameState) {
            // 激活
            llChat.setVisibility(View.VISIBLE);

            // 是否征友已满员了
            boolean isFull = false;
            // A limit of 0 or below means unlimited, so the game is never full. For example, a
            // limit of 10 with 10 joined is full, and the join button stays hidden for
            // non-members.
            int limits = game.getLimits();
            if (limits > 0) {
                if (limits <= game.getJoinedUserCnt()) {
                    isFull = true;
                }
            }

            // The creator gets no status button here. The member button is added after the state
            // branches.
            if (isCreator) {
                // 自己是球队创始人，不显示状态按钮
            } else {
                // 已加入征友
                if (game.isJoined()) {
                    // 有金额
                    if (game.getOnlinePay() > 0) {
                        // 未支付
                        if (Game.PAYSTATENOT == game.getPayState()) {
                            vBorder.setVisibility(View.VISIBLE);

                            // After an unpaid kick the user is treated as no longer joined. The
                            // join button returns, and its count drops by one to leave the user
                            // out.
                            if (isNoPayKick) {
                                llJoinGame.setVisibility(View.VISIBLE);
                                tvJoinCount.setText(App.getInstance().getResources().getString(
                                        R.string.str_join_game_count, game.getJoinedUserCnt() - 1));
                            } else {
                                tvPayCount.setText(App.getInstance().getResources().getString(
                                        R.string.str_game_to_pay_count, String.valueOf(game.getOnlinePay())));
                                llPay.setVisibility(View.VISIBLE);
                            }
                        }
                        // 已支付
                        else if (Game.PAYSTATEHAVE == game.getPayState()) {
                            vBorder.setVisibility(View.VISIBLE);
                            tvPayFinishCount.setText(App.getInstance().getResources().getString(
                                    R.string.str_game_pay_finish_count, String.valueOf(game.getOnlinePay())));
                            llPayFinish.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A non-member sees the join button with the current count unless the game is
                    // full, in which case the bottom row stays empty.
                    if (isFull) {
                        llJoinGame.setVisibility(View.GONE);
                    } else {
                        vBorder.setVisibility(View.VISIBLE);
                        llJoinGame.setVisibility(View.VISIBLE);
                        tvJoinCount.setText(App.getInstance().getResources().getString(
                                R.string.str_join_game_count, game.getJoinedUserCnt()));
                    }
                }
            }
        } else if (Game.STATE_STARTED == gameState) {
            // A started game keeps chat and still shows the pay or paid button to joined
            // non-creators, but never offers joining.
            llChat.setVisibility(View.VISIBLE);
            // 锁定
            if (!isCreator) {
                if (game.isJoined()) {
                    if (game.getOnlinePay() > 0) {
                        // 未支付
                        if (Game.PAYSTATENOT == game.getPayState()) {
                            vBorder.setVisibility(View.VISIBLE);
                            tvPayCount.setText(App.getInstance().getResources().getString(
                                    R.string.str_game_to_pay_count, String.valueOf(game.getOnlinePay())));
                            llPay.setVisibility(View.VISIBLE);
                        }
                        // 已支付
                        else if (Game.PAYSTATEHAVE == game.getPayState()) {
                            vBorder.setVisibility(View.VISIBLE);
                            tvPayFinishCount.setText(App.getInstance().getResources().getString(
                                    R.string.str_game_pay_finish_count, String.valueOf(game.getOnlinePay())));
                            llPayFinish.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (Game.STATE_CANCELLED == gameState) {
            //征友已取消
            llGameCancelFinish.setVisibility(View.VISIBLE);
            tvGameCancelFinish.setText(R.string.str_game_canceled);
        } else if (Game.STATE_CLOSED == gameState) {
            // 征友已结束
            llGameCancelFinish.setVisibility(View.VISIBLE);
            tvGameCancelFinish.setText(R.string.str_game_finished);
        }

        /**如果是创始人则显示征友成员按钮**/
        if (isCreator) {
            // Shown for the creator in every state, so the creator always has the member button
            // and the divider.
            llGameMember.setVisibility(View.VISIBLE);
            vBorder.setVisibility(View.VISIBLE);
        }

        /**引导页显示**/
        if (SPUtil.getBoolean("1007")){
            // When the guide flag is stored as true, the overlay opens on the chat hint. The
            // middle image is used when chat is the only bottom control, because the divider is
            // hidden then, and the right-hand image is used otherwise.
            if(llChat.getVisibility() == View.VISIBLE && View.GONE == vBorder.getVisibility()){
                flGuide.setVisibility(View.VISIBLE);
                ivGuideChat.setImageResource(R.drawable.icon_today_detail_chat_middle);
                ivGuideChat.setVisibility(View.VISIBLE);
                ivGuideShare.setVisibility(View.GONE);
            }else {
                flGuide.setVisibility(View.VISIBLE);
                ivGuideChat.setImageResource(R.drawable.icon_today_detail_chat_right);
                ivGuideChat.setVisibility(View.VISIBLE);
                ivGuideShare.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Latest member positions from fetchMemberLocation. sdvMemberPortrait runs in parallel with
     * it, one view per entry at the same index.
     */
    private List<MemberLocation> gameMemberList;
    private SimpleDraweeView[] sdvMemberPortrait;

    /**
     * 征友开始时间
     */
    private long gameBeginTime;

    /**
     * Loads up to 1000 member positions (page 1) and redraws their portraits. While the user has
     * joined an open game whose kick-off is under 30 minutes away, it schedules itself again every
     * 20 seconds through the Handler.
     */
    private void fetchMemberLocation(final boolean isFirst) {
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getMemberLocation(token, gameId, 1, 1000).compose(RxJavaHelper.<ResponseGetMemberLocation>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetMemberLocation>(this) {
                    @Override
                    public void onSuccess(ResponseGetMemberLocation responseMemberLocation) {
                        if (null != responseMemberLocation) {
                            gameMemberList = responseMemberLocation.getItems();
                            // Portraits are redrawn on every response. setMarkerSelect does
                            // nothing if the map has not loaded yet.
                            setMarkerSelect();

                            // 如果没有加入征友，直接不需要再刷新了
                            if (game.isJoined()) {
                                // The server time is parsed the same way as in featureGameDetail,
                                // with the text before '.' read as yyyy-MM-dd HH:mm:ss.
                                long curreTime = 0;
                                String curreTimeEnd = responseMemberLocation.getServerTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_SECONDS, Locale.getDefault());
                                int endIndex = curreTimeEnd.indexOf(".");
                                try {
                                    curreTime = simpleDateFormat.parse(curreTimeEnd.substring(0, endIndex)).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // 已经开赛的征友不需要刷新
                                if (0 != curreTime && 0 != gameBeginTime && (Game.STATE_OPEN == game.getState())) {
                                    // 是否是开赛前半小时内
                                    long duration = gameBeginTime - curreTime;
                                    // Outside the window, polling stops. For example, kick-off 15
                                    // minutes away keeps polling, while 31 minutes away or already
                                    // past returns with nothing scheduled.
                                    if (!(0 < duration && SHOW_MEMBER_LOCATION_CHANGE_TIME > duration)) {
                                        return;
                                    }

                                    // Only the first load after a detail fetch posts the
                                    // LocationEvent with the remaining milliseconds, so later
                                    // polls do not repeat it.
                                    if (isFirst) {
                                        LocationEvent event = new LocationEvent();
                                        event.setTimeDuration(duration);
                                        EventBus.getDefault().post(event);
                                    }

                                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_MEMBER_LOCATION, REFRESH_MEMBER_LOCATION_TIME);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Failed requests by a joined user are retried after 20 seconds, without
                        // the time-window check applied on success.
                        if (game.isJoined()) {
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_MEMBER_LOCATION, REFRESH_MEMBER_LOCATION_TIME);
                        }
                    }
                });
    }

    /**
     * Sets up the map and hides its zoom buttons. Detail loading waits for the map-loaded
     * callback.
     */
    private void initMap() {
        initMapState();
        hiddenZoomControl();
    }

    private void initMapState() {
        mBaiduMap = mMapView.getMap();
        // The location layer is enabled because fetchLocation uses it to draw the gym icon at the
        // game's coordinates.
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMarkerClickListener(this);

        // The first featureGameDetail happens here. isMapVisiable is set before it, so the
        // portraits drawn by the following member fetch can appear.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapVisiable = true;
                featureGameDetail();
            }
        });
    }

    /**
     * Centres and zooms the map on the gym, draws the gym or full icon through the location layer
     * and, for animated same-day visits, starts the spread animation that later gives way to the
     * push-count bubble.
     */
    private void fetchLocation() {
        // 如果人数已满，显示满员图标，否则显示球场图标
        if ((0 != game.getLimits()) && (game.getLimits() == game.getJoinedUserCnt())) {
            // The full icon is used only when there is a limit and the joined count equals it
            // exactly. Otherwise the regular gym icon is used.
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, gameFullMarkerBd));
        } else {
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, gymMarkerBd));
        }

        mLatlng = new LatLng(game.getLatitude(), game.getLongitude());

        MapStatus mapStatus;
        // The closer zoom of 13.8 comes from isLargeZoom, which was set in featureGameDetail.
        // Otherwise the map uses 12.5.
        if (isLargeZoom) {
            mapStatus = new MapStatus.Builder().zoom(13.8f)
                    .target(mLatlng)
                    .build();
        } else {
            mapStatus = new MapStatus.Builder().zoom(12.5f)
                    .target(mLatlng)
                    .build();
        }

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        if (null != mBaiduMap && null != mMapStatusUpdate) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }

        // Location data is set to the gym's own coordinates, so the location layer's icon marks
        // the gym and not the device.
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(mLatlng.latitude)
                .longitude(mLatlng.longitude)
                .build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);

        // 如果是当天的比赛，需要扩散动画
        if (hasAnimation && isTodayGame) {
            // 添加扩散图层
            MapViewLayoutParams mapviewLp = new MapViewLayoutParams.Builder()
                    .width(MapViewLayoutParams.WRAP_CONTENT)
                    .height(MapViewLayoutParams.WRAP_CONTENT)
                    .align(4, 32)
                    .position(mLatlng)
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .build();

            // A new spread view is added on each qualifying call, placed in map coordinates at the
            // gym.
            ivGymPortrait = new ImageView(this);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_spread_middle_around);
            ivGymPortrait.setImageResource(R.drawable.round_background_orangle_border_dark_orangle);
            ivGymPortrait.setAnimation(anim);

            mMapView.addView(ivGymPortrait, mapviewLp);
            anim.start();

            // After 6 seconds the Handler swaps the spread view for the push-count bubble.
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_PUSH_COUNT, 6000);
        }
    }

    /**
     * Removes the spread view and shows an info window at the gym with mPushCount. The window
     * fades in over one second and is hidden two seconds after it is posted.
     */
    private void showPushCount() {
        // 清除之前的动画
        if (null != ivGymPortrait) {
            ivGymPortrait.clearAnimation();
            if (null != mMapView) {
                mMapView.removeView(ivGymPortrait);
            }
        }

        // The bubble layout is inflated fresh on each call and handed to the InfoWindow.
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_today_game_detail_infowindow, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_push_count);
        textView.setText(App.getInstance().getResources().getString(R.string.str_push_count, mPushCount));

        // 构造InfoWindow
        //point 描述的位置点
        LatLng pt = new LatLng(mLatlng.latitude, mLatlng.longitude);
        //定义用于显示该InfoWindow的View
        InfoWindow mInfoWindow = new InfoWindow(view, pt, -47);

        ObjectAnimator animator = new ObjectAnimator();
        // The alpha animator replaces the empty instance on the previous line and fades the bubble
        // from 0 to 1 over 1000 ms.
        animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);

        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
        animator.start();

        // Queues hidePushCount, which closes whatever info window the map is showing.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_PUSH_COUNT, 2000);
    }

    private void hidePushCount() {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * 隐藏地图缩放控件
     */
    private void hiddenZoomControl() {
        // Looks through the MapView's direct children for the ZoomControls instance and hides only
        // the first match.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Asks for confirmation before cancelling. The OK callback closes the dialog and then calls
     * cancelGame.
     */
    private void handleCancelGame() {
        //提示是否取消征友
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                cancelGame();
            }
        };

        DidaDialogUtils.showMessageBox(this, App.getInstance().getString(R.string.str_cancel_game), null, null, null, okListener, null);
    }

    /**
     * Cancels the game on the server. On success it drops the local group conversation if IM is
     * connected, reloads the details and posts CANCELGAME.
     */
    private void cancelGame() {
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.cancelGame(token, game.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> team) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        // The local conversation is removed only while connected, using the group
                        // id "act" plus gameId, the same id that gameChat opens.
                        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }

                        // The reload shows the cancelled banner. CANCELGAME is posted afterwards
                        // for other listeners, because this activity's handler does not react to
                        // it.
                        featureGameDetail();
                        EventBus.getDefault().post(GameDetailEvent.CANCELGAME);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login reloads the details so the buttons match the logged-in user.
        if (requestCode == DidaLoginUtils.REQUEST_LOGIN_CODE && resultCode == RESULT_OK) {
            featureGameDetail();
        } else if (requestCode == REQUEST_EDIT_GAME) {
            //修改成功，重新获取数据
            if (resultCode == RESULT_OK) {
                // After an edit the spread animation is turned off, so the reload does not replay
                // it.
                hasAnimation = false;
                featureGameDetail();
            }
        } else {
            // Any other result is passed to the share managers so that share callbacks from
            // TencentManager and WeiboManager complete.
            TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
            WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_gym_name:
                Intent intent = new Intent(this, GymDetailsActivity.class);
                intent.putExtra("param_gym_id", game.getGymId());
                startActivity(intent);
                break;
            case R.id.ll_pay:
                // Opens the pay choice. The three callbacks map to handlePay codes 0 for wallet, 1
                // for Alipay and 2 for WeChat.
                DidaDialogUtils.showPayDialog(this, new DidaDialogUtils.PayCallbackListener() {
                    @Override
                    public void payByWallet() {
                        handlePay(0);
                    }

                    @Override
                    public void payByAlipay() {
                        handlePay(1);
                    }

                    @Override
                    public void payByWeChat() {
                        handlePay(2);
                    }
                });
                break;
            case R.id.ivCenterLocation:
                if (null != game) {
                    LatLng latlng = new LatLng(game.getLatitude(), game.getLongitude());
                    // Recentres on the gym while keeping the current zoom.
                    changeCenter(latlng);
                }
                break;
            case R.id.tv_cancel:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                handleCancelGame();
                break;
            case R.id.iv_more:
                if (null != popupWindow && !popupWindow.isShowing()) {
                    // The X offset right-aligns the popup. For example, a 1080 px screen with a
                    // 600 px popup gives an offset of 480.
                    int deviationX = DeviceUtils.getWidthPixels() - popupWindow.getWidth();

                    popupWindow.showAsDropDown(popupBorder, deviationX, 0);
                }
                break;
            case R.id.iv_hide_game_detail:
                // Hiding the panel also hides the scroll hint arrow. The animator set keeps
                // running until ended.
                ivMove.setVisibility(View.GONE);
                svGameDetail.setVisibility(View.GONE);
                ivShowDetail.setVisibility(View.VISIBLE);
                ivHideDetail.setVisibility(View.GONE);
                break;
            case R.id.fl_guide://引导页点击
                // The first tap swaps the chat hint for the share hint. The next tap closes the
                // overlay and stores false, so the guide is not shown on later visits.
                if(ivGuideChat.getVisibility() == View.VISIBLE && View.GONE == ivGuideShare.getVisibility()){
                    ivGuideChat.setVisibility(View.GONE);
                    ivGuideShare.setVisibility(View.VISIBLE);
                }else {
                    ivGuideChat.setVisibility(View.GONE);
                    ivGuideShare.setVisibility(View.GONE);
                    flGuide.setVisibility(View.GONE);
                    SPUtil.putBoolean("1007",false);
                }
                break;
            case R.id.iv_call_phone:
                if (null != game) {
                    // Calls the phone number carried by the game. The button is only visible to
                    // joined non-creators.
                    Intent phone = DeviceUtils.getPhoneCallIntent(game.getCellPhone());
                    startActivity(phone);
                }
                break;
            case R.id.iv_gym_nav:
                UmengManager.getInstance().customEvent(this, "game_detail_planning");
                if (null != game) {
                    // Passes a Gym built from the game's gym fields to the navigation screen.
                    Intent nav = new Intent(this, NavActivity.class);
                    Gym tmpGym = new Gym();
                    tmpGym.setName(game.getGymName());
                    tmpGym.setLatitude(game.getLatitude());
                    tmpGym.setLongitude(game.getLongitude());
                    tmpGym.setId(game.getGymId());
                    nav.putExtra("param_destination_gym", tmpGym);
                    startActivity(nav);
                }
                break;
            case R.id.ll_join_game:
                // 未登录请先登录
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(this);
                } else {
                    Contact contact = DidaLoginUtils.getContact();
                    if (TextUtils.isEmpty(contact.getPhone())) {
                        Intent phoneIntent = new Intent(this, CompleteUserInfoActivity.class);
                        startActivity(phoneIntent);
                    } else {
                        handleJoinGame();
                    }

                }
                break;
            case R.id.ll_edit_game:
                Intent editIntent = new Intent(this, TodayGameActivity.class);
                editIntent.putExtra("param_is_edit", true);
                editIntent.putExtra("param_game_instance", game);
                // The result comes back through onActivityResult under REQUEST_EDIT_GAME.
                startActivityForResult(editIntent, REQUEST_EDIT_GAME);
                break;
            case R.id.ll_game_member:
                // 征友成员
                Intent memberIntent = new Intent(this, GameMemberActivity.class);
                if (null != game) {
                    memberIntent.putExtra("param_game_instance", game);
                }
                startActivity(memberIntent);
                break;
            case R.id.ll_chat:
                // Chat opens only for a logged-in user. Otherwise the login flow starts, and its
                // result reloads the details.
                if (DidaLoginUtils.isLogin()) {
                    gameChat();
                } else {
                    DidaLoginUtils.login(this);
                }

                break;
            case R.id.iv_show_game_detail:
                svGameDetail.setVisibility(View.VISIBLE);

                // The hint animation starts only if the user has never dragged the panel.
                if (!isTouchMove) {
                    // Posted so the measure runs after layout. The content height is compared with
                    // the panel's layout height, and the hint plays only when the content is
                    // taller.
                    svGameDetail.post(new Runnable() {
                        @Override
                        public void run() {
                            int height = svGameDetail.getChildAt(0).getHeight();
                            int screenHeight = svGameDetail.getLayoutParams().height;

                            if (height > screenHeight) {
                                // Moves the arrow 40 px up while fading it out over 1400 ms, and
                                // restarts endlessly until a drag ends the set.
                                ObjectAnimator animatorTranslation = ObjectAnimator.ofFloat(ivMove, "translationY", 0f, -40f);
                                animatorTranslation.setRepeatMode(ObjectAnimator.RESTART);
                                animatorTranslation.setRepeatCount(ObjectAnimator.INFINITE);

                                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(ivMove, "alpha", 1f, 0f);
                                animatorAlpha.setRepeatMode(ObjectAnimator.RESTART);
                                animatorAlpha.setRepeatCount(ObjectAnimator.INFINITE);

                                set.setDuration(1400);
                                set.playTogether(animatorTranslation, animatorAlpha);
                                set.start();

                                ivMove.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                ivShowDetail.setVisibility(View.GONE);
                ivHideDetail.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_share:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Builds the share content from the current game and shows the share dialog.
                Share share = ShareUtils.getShareGame(game);
                DialogUtil.showShareDialog(this, share);
                break;
            case R.id.tv_member:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // 征友成员
                Intent memberIntenPopup = new Intent(this, GameMemberActivity.class);
                if (null != game) {
                    memberIntenPopup.putExtra("param_game_instance", game);
                }
                startActivity(memberIntenPopup);
                break;
            case R.id.tv_edit:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent editIntentPopup = new Intent(this, TodayGameActivity.class);
                editIntentPopup.putExtra("param_is_edit", true);
                editIntentPopup.putExtra("param_game_instance", game);
                startActivityForResult(editIntentPopup, REQUEST_EDIT_GAME);
                break;
            case R.id.tv_quit:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                handleQuitGame();
                break;
            case R.id.tv_report:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Opens the report screen with the game id and target type 0.
                Intent reportIntent = new Intent(this, ReportActivity.class);
                reportIntent.putExtra("param_target_id", gameId);
                reportIntent.putExtra("param_target_type", 0);

                startActivity(reportIntent);
                break;
            case R.id.tv_pay_describe:
                Intent intentPayDescribe = new Intent(this, PayDescribeActivity.class);
                startActivity(intentPayDescribe);
                break;
        }
    }

    /**
     * Moves the map centre only. The builder sets no zoom, so the map keeps its current zoom.
     */
    private void changeCenter(LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (null != mBaiduMap) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Confirms quitting, with an extra message when the user has already paid. OK calls quitGame.
     */
    private void handleQuitGame() {
        //提示是否退出征友
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                quitGame();
            }
        };

        // 已支付时额外提示
        if (Game.PAYSTATEHAVE == game.getPayState()) {
            DidaDialogUtils.showMessageBox(this, App.getInstance().getString(R.string.str_quit_game),
                    App.getInstance().getString(R.string.str_game_pay_finish_prompt), null, null,
                    okListener, null);
        } else {
            // The unpaid case passes an empty second message.
            DidaDialogUtils.showMessageBox(this, App.getInstance().getString(R.string.str_quit_game), "", null, null, okListener, null);
        }
    }

    /**
     * Confirms joining. OK calls joinGame.
     */
    private void handleJoinGame() {
        //提示是否加入征友
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                joinGame();
            }
        };

        DidaDialogUtils.showMessageBox(this, App.getInstance().getString(R.string.str_join_game), null, null, null, okListener, null);
    }

    /**
     * 征友群组
     */
    private void gameChat() {
        // Adds the user to the game's group on the server first, then opens the group chat with id
        // "act" plus gameId and the game name as the title.
        if (RongIM.getInstance() != null) {
            if (-1 == gameId) {
                return;
            }

            GameApiService apiService = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken();
            RequestEmpty requestEmpty = new RequestEmpty();
            apiService.joinGroup(token, requestEmpty, gameId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            String conversationName = game.getName();
                            if (TodayGameDetailActivity.this != null && -1 != gameId) {
                                RongIM.getInstance().startGroupChat(TodayGameDetailActivity.this, "act" + gameId, conversationName);
                            }
                        }
                    });
        }
    }

    /**
     * Builds the order from the game and sends it to the chosen payment path. Codes other than 0,
     * 1 and 2 build the order and do nothing else.
     */
    private void handlePay(int payType) {
        Order payOrder = new Order();
        payOrder.setOrderNo(game.getInternalNo());

        // The price is the online fee turned into text. handleWalletPay parses it back with
        // Double.valueOf for the balance check.
        String realDiscount = "" + game.getOnlinePay();
        payOrder.setPrice(realDiscount);

        String dayOfWeek = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
        String beginToEndTime = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());

        // The detail line is the begin date, the weekday and the begin-to-end time range,
        // separated by spaces.
        payOrder.setDetail(game.getBeginDate() + " " + dayOfWeek + " " + beginToEndTime);
        payOrder.setSubject("火星篮球-" + game.getName());
        // The order's timeout is 15 minutes, the same span as the unpaid-kick window.
        payOrder.setTimeoutMinutes(15);
        payOrder.setOrderType(1002);

        switch (payType) {
            // 钱包
            case 0:
                handleWalletPay(payOrder);
                break;
            //支付宝
            case 1:
                handleAlipayPay(payOrder);
                break;
            //微信
            case 2:
                handleWechatPay(payOrder);
                break;
        }
    }

    /**
     * Fetches the prepay parameters for this game from the server, attaches them to the order and
     * starts the WeChat payment. This path does not reload by itself; a posted PayResultEvent
     * triggers the reload.
     */
    private void handleWechatPay(final Order order) {
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        GameApiService apiService = RestClient.getGameApiService();
        RequestEmpty requestEmpty = new RequestEmpty();
        apiService.getPrepayId(token, requestEmpty, gameId).compose(RxJavaHelper.<ResponseGetPrepayId>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPrepayId>(this) {
                    @Override
                    public void onSuccess(ResponseGetPrepayId responseGetPrepayId) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        order.setPrepayParameters(responseGetPrepayId.getItem());
                        PayManager.getInstance().payByWeChat(TodayGameDetailActivity.this, order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * Runs the Alipay payment and shows an alert for each result status. Only SUCCESS reloads the
     * details.
     */
    private void handleAlipayPay(final Order order) {
        PayManager.getInstance().payByAlipay(this, order, new PayCallback() {
            @Override
            public void onPayCompleted(PayResult result) {
                switch (result.getPayResultStatus()) {
                    case SUCCESS:
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "支付成功");

                        featureGameDetail();
                        break;
                    case PROCESSING:
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "正在处理");
                        break;
                    case FAILED:
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "支付失败");
                        break;
                    case CANCELED:
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "已取消");
                        break;
                    case NETWORK_ERROR:
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "网络不可用，请检查网络设置");
                        break;
                }
            }
        });
    }

    /**
     * Checks the wallet before asking for the password. A settled balance below the price shows an
     * error, a missing pay password asks the user to set one, and otherwise the password dialog
     * opens.
     */
    private void handleWalletPay(final Order order) {
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        apiService.getWalletAmount().compose(RxJavaHelper.<ResponseGetWalletAmount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetWalletAmount>(this) {
                    @Override
                    public void onSuccess(ResponseGetWalletAmount responseGetWalletAmount) {
                        if (null != responseGetWalletAmount) {
                            WalletAmount walletAmount = responseGetWalletAmount.getItem();

                            if (null != walletAmount) {
                                //判断当前余额是否能支付该征友
                                if (walletAmount.getSettledBalance() < Double.valueOf(order.getPrice())) {
                                    DidaDialogUtils.showAlert(TodayGameDetailActivity.this, R.string.msg_pay_by_wallet_error);
                                } else if (walletAmount.isWithdrawPassSet()) {
                                    showInputPassword(order);
                                } else {
                                    DidaDialogUtils.showAlertWithConfirm(TodayGameDetailActivity.this, "请先设置支付密码");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable password dialog that opens the keyboard. The dialog closes on OK
     * before validation, so an invalid entry needs a fresh pay attempt.
     */
    private void showInputPassword(final Order order) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.setCancelable(false);
        // The keyboard opens with the dialog, and the window resizes so the buttons stay above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.et_password);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancelBtn);

        tvContent.setText(App.getInstance().getResources().getString(R.string.str_pay_wallet_amount, order.getPrice()));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (TextUtils.isEmpty(etPassword.getText())) {
                    DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "支付密码不能为空");
                } else {
                    String password = etPassword.getText().toString();
                    // 支付密码为6-16位
                    if (password.length() < 6 || password.length() > 16) {
                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "请输入正确的支付密码");
                        return;
                    }

                    paybyWallet(password, order);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Passes the password through DidaSecurityUtils.encryptSha, then asks the server to pay for
     * this game from the wallet. Success shows an alert and reloads.
     */
    private void paybyWallet(String password, final Order order) {
        String encryptedPassword = DidaSecurityUtils.encryptSha(password);

        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        RequestPaybyWallet request = new RequestPaybyWallet();
        request.setPassword(encryptedPassword);
        apiService.payGameByWallet(gameId, request).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        DidaDialogUtils.showAlert(TodayGameDetailActivity.this, "支付成功");
                        featureGameDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * Handles game events from EventBus on the main thread. Quitting cancels any running countdown
     * first. Joining and kicking only reload, and other values are ignored.
     */
    public void onEventMainThread(GameDetailEvent event) {
        switch (event) {
            case ALREADYQUITGAME:
                // Removes the countdown before reloading, so a quit player's timer does not keep
                // ticking toward a kick.
                mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                featureGameDetail();
                break;
            case JOINGAME:
            case KICKGAME:
                featureGameDetail();
                break;
        }
    }

    /**
     * Any payment result, whatever its outcome, reloads the details so the pay buttons reflect the
     * server's state.
     */
    public void onEventMainThread(PayResultEvent event) {
        featureGameDetail();
    }

    /**
     * 加入征友
     */
    private void joinGame() {
        // Joins with the contact's phone, or an empty string if there is no contact. Success posts
        // JOINGAME, which this activity also receives and uses to reload.
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        Contact contact = DidaLoginUtils.getContact();
        String phone = "";
        if (null != contact) {
            phone = contact.getPhone();
        }
        RequestParticipant requestParticipant = new RequestParticipant();
        requestParticipant.setPhone(phone);

        GameApiService api = RestClient.getGameApiService();
        api.joinGame(token, requestParticipant, gameId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> team) {
                        EventBus.getDefault().post(GameDetailEvent.JOINGAME);

                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        // A failed join drops the local group conversation when IM is connected.
                        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }
                    }
                });
    }

    /**
     * 退出征友
     */
    private void quitGame() {
        // Quits as the current user. Success drops the group conversation, reloads and posts
        // QUITGAME for other screens, because this activity's own handler ignores that value.
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        RequestEmpty requestEmpty = new RequestEmpty();
        long userId = DidaLoginUtils.getCurrentID();
        GameApiService api = RestClient.getGameApiService();
        api.quitGame(token, requestEmpty, gameId, userId, 1, 0L).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> team) {
                        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }

                        featureGameDetail();
                        EventBus.getDefault().post(GameDetailEvent.QUITGAME);

                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Queued countdown and polling messages are removed so the Handler does not call into the
        // destroyed map and views.
        mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
        isMapVisiable = false;
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // The descriptors are recycled only after the map is destroyed, because the location layer
        // may still reference them until then.
        gymMarkerBd.recycle();
        gameFullMarkerBd.recycle();

        mHandler.removeMessages(MSG_REFRESH_MEMBER_LOCATION);
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded to the MapView, as its lifecycle requires.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Nothing is drawn as a marker: member portraits are ordinary views with their own click
        // listeners.
        return false;
    }

    /**
     * 在地图上显示征友成员头像
     */
    public void setMarkerSelect() {
        if (isMapVisiable && null != mMapView && null != gameMemberList) {
            // Views from the previous draw are removed first, so repeated polls do not stack
            // duplicate portraits.
            if (null != sdvMemberPortrait) {
                for (int i = 0; i < sdvMemberPortrait.length; i++) {
                    // 前一次的地理位置，清空
                    mMapView.removeView(sdvMemberPortrait[i]);
                }
            }

            sdvMemberPortrait = new SimpleDraweeView[gameMemberList.size()];

            int ivWidth = DeviceUtils.dp2px(App.getInstance().getContext(), 40);
            // Reads a LocationInfo stored under a fixed key. When one exists, the current user's
            // portrait uses it instead of the server position.
            LocationInfo info = SPUtil.getObject("1015", LocationInfo.class);
            for (int i = 0; i < gameMemberList.size(); i++) {
                MemberLocation memberLocation = gameMemberList.get(i);
                LatLng latLng;
                // 当前用户使用本地保存的位置
                if ((null != info) && String.valueOf(memberLocation.getId()).equalsIgnoreCase(String.valueOf(DidaLoginUtils.getCurrentID()))) {
                    // Ids are compared as strings, so this matches when the member id and the
                    // current user id have the same numeric value.
                    latLng = new LatLng(info.getLatitude(), info.getLongitude());
                } else {
                    latLng = new LatLng(memberLocation.getLatitude(), memberLocation.getLongitude());
                }
                MapViewLayoutParams mapviewLp = new MapViewLayoutParams.Builder()
                        .width(ivWidth)
                        .height(ivWidth)
                        .align(4, 32)
                        .position(latLng)
                        .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                        .build();
                sdvMemberPortrait[i] = new SimpleDraweeView(this);
                // The click listener finds the index by view identity and opens that member's
                // contact page. It reads the fields at click time, so it always uses the latest
                // list and array.
                sdvMemberPortrait[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击事件
                        for (int k = 0; k < gameMemberList.size(); k++) {
                            if (sdvMemberPortrait[k] == v) {
                                DidaLoginUtils.gotoContactDetailActivity(TodayGameDetailActivity.this, gameMemberList.get(k).getId());
                            }
                        }
                    }
                });
                // The default portrait serves as both placeholder and failure image, so a missing
                // or broken URL still shows an avatar.
                sdvMemberPortrait[i].getHierarchy().setFailureImage(
                        App.getInstance().getResources().getDrawable(R.drawable.default_portrait), ScalingUtils.ScaleType.CENTER_INSIDE);
                sdvMemberPortrait[i].getHierarchy().setPlaceholderImage(
                        App.getInstance().getResources().getDrawable(R.drawable.default_portrait), ScalingUtils.ScaleType.CENTER_INSIDE);
                // Rounding is set to a circle, so each portrait is drawn round.
                RoundingParams roundingParams = RoundingParams.asCircle();
                roundingParams.setRoundAsCircle(true);
                sdvMemberPortrait[i].getHierarchy().setRoundingParams(roundingParams);

                // Each portrait is added in map-coordinate layout mode, so it stays on its
                // position when the map pans or zooms.
                mMapView.addView(sdvMemberPortrait[i], mapviewLp);

                ImageLoader.getInstance().displayPortrait(sdvMemberPortrait[i], memberLocation.getPictureUrl());
            }
        }
    }
}
