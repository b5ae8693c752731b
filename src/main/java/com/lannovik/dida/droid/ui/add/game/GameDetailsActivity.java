/*
 * Shows one game, fetched from the server by the id in the launching Intent, and lets the user
 * share, edit, cancel, report, accept, open team pages or pay for it. fetchGameDetails is the one
 * refresh path: onCreate, activity results, EventBus events, cancelling, paying and kicking all
 * call it, and its success callback rebuilds the views and the options menu. It also sets the
 * flags isReport and isNoPayKick, and showGameDetails sets isCreator; showTeam and
 * onCreateOptionsMenu read all three. For an unpaid challenge team manager it runs a once-a-second
 * countdown on mHandler, and at zero it asks the server to kick the unpaid team.
 */
package com.lannovik.dida.droid.ui.add.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.AcceptGameActivity;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.JoinGameTeamActivity;
import com.lannovik.dida.droid.activity.NavActivity;
import com.lannovik.dida.droid.activity.PayDescribeActivity;
import com.lannovik.dida.droid.activity.ReportActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.TimeInfo;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestPaybyWallet;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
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
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Each clickable view registered in initViews uses this activity as its listener, so every tap is
 * routed by view id through the single onClick switch below.
 */
public class GameDetailsActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the game id. initData reads it with getLongExtra, so a missing extra,
     * or one stored under a non-long type, yields INVALID_GAME_ID.
     */
    public static final String PARAM_GAME_ID = "param_game_id";

    /**
     * Pattern used to turn the server time, the join time and the begin/end stamps (date plus a
     * space plus time) into epoch milliseconds with one SimpleDateFormat per fetch.
     */
    private static final String DATE_FORMAT_YEAR_TO_SECONDS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Sentinel default for the game id. When it comes back, initData shows a data error and
     * neither fetches nor registers with EventBus.
     */
    private static final long INVALID_GAME_ID = -1;

    /**
     * Payment window for a challenge team: 15 * 60 * 1000 = 900000 ms after its join time. Both
     * the countdown start value and the kick decision in fetchGameDetails are derived from it.
     */
    private static final long KICK_WITH_NO_PAY = 15 * 60 * 1000;

    /**
     * Set once in initData and used by every request here: details, kick, prepay id, wallet
     * payment and the report target.
     */
    private long gameId;

    /**
     * Request code for AcceptGameActivity. Only a RESULT_OK reply triggers a refetch in
     * onActivityResult; any other result is ignored.
     */
    public static final int REQUEST_ACCEPT_GAME = 300;

    /**
     * Request code for CreateGameActivityFirst opened in edit mode. A RESULT_OK reply reloads the
     * game so the edited values appear.
     */
    public static final int REQUEST_EDIT_GAME = 301;
    // 赛事结束后仍可举报的时长（24小时）
    private static final long TIME_REPORT_DURATION = 1000 * 60 * 60 * 24;

    /**
     * 刷新支付时间的标识
     */
    private static final int MSG_REFRESH_KICK_TIME = 1003;

    /**
     * 显示自己所队伍被踢的提示语
     */
    private static final int MSG_TEAM_QUIT = 1004;

    /**
     * 是否是球局的创建者
     */
    private boolean isCreator;
    /**
     * 是否举报球队
     */
    private boolean isReport;
    /**
     * 是否是过期未付款被踢的队伍
     */
    private boolean isNoPayKick;

    private SimpleDraweeView sdvCreatorPortrait;
    private ImageView ivCertified;
    private ImageView ivPrivate;
    private TextView tvGameName;
    private LinearLayout llEnterCircle;
    private TextView tvCircle;
    private TextView tvTeamType;

    private TextView tvGymName;
    private TextView tvAddress;
    private ImageView ivGameDetailNav;
    private TextView tvSpecifications;
    private TextView tvGameType;
    private TextView tvGameMemberCount;
    private TextView tvGameTime;
    private TextView tvContact;

    private TextView tvPhone;

    private ImageView ivPhone;
    private TextView tvPay;

    /**
     * 裁判费
     */
    private TextView tvReePay;

    /**
     * 支付费用（线上与线下）布局
     */
    private LinearLayout llPay;

    private LinearLayout llReePay;

    private TextView tvDetails;

    private TextView tvTeamName;
    private TextView tvTeamMemberCnt;

    private Button btnAcceptGame;
    private TextView tvWaitingForAccept;

    private LinearLayout llGuestTeam;
    private TextView tvGuestTeamName;
    private TextView tvGuestTeamMemberCnt;

    private LinearLayout llOperation;
    private Button btnGameCancelFinish;

    /**
     * 线上支付整体布局
     */
    private LinearLayout llPayView;

    /**
     * 线上支付已完成布局
     */
    private LinearLayout llPayFinish;

    /**
     * 立即支付布局
     */
    private LinearLayout llGotoPay;

    private TextView tvTeamPayPrompt;

    /**
     * One waiting dialog shared by the fetch, cancel, WeChat and wallet-pay requests. It is
     * created lazily on first use and re-shown later. The callbacks dismiss it, or the fetch that
     * follows them does.
     */
    private Dialog waitingDlg;

    /**
     * Null until the first successful fetch. Click handlers check it because taps can arrive
     * before loading finishes.
     */
    private Game game;

    /**
     * Stays -1 until a fetch succeeds. showGameDetails compares it with the current user id to
     * decide isCreator.
     */
    private long createrId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set and initViews must run before initData, because the fetch it
        // starts writes into the cached views from its callback.
        setContentView(R.layout.activity_game_details);

        // Enables the up arrow. onOptionsItemSelected handles android.R.id.home by finishing this
        // activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initData();
    }

    private void initData() {

        // Flags start false, so the team area and menu show the non-creator, non-reportable
        // default until the first response sets them.
        isCreator = false;
        isNoPayKick = false;
        isReport = false;

        Intent intent = getIntent();
        gameId = intent.getLongExtra(PARAM_GAME_ID, INVALID_GAME_ID);
        // With no valid id, nothing is loaded, game stays null and the EventBus registration below
        // is skipped. The click guards on game then keep most taps inert.
        if (INVALID_GAME_ID == gameId) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            // The fetch is started before registering, but both happen only for a valid id.
            fetchGameDetails();
            // 注册eventBus
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {

        // Caches every view reference once. The fetch callback and showGameDetails only toggle
        // visibility and text on these fields and never look views up again.
        sdvCreatorPortrait = (SimpleDraweeView) findViewById(R.id.sdv_game_detail_portrait);
        ivCertified = (ImageView)findViewById(R.id.ivCertified);
        ivPrivate = (ImageView)findViewById(R.id.ivPrivate);
        tvGameName = (TextView)findViewById(R.id.tvGameName);
        llEnterCircle = (LinearLayout) findViewById(R.id.ll_game_detail_circle);
        tvCircle = (TextView) findViewById(R.id.tv_game_detail_circle);
        tvTeamType = (TextView) findViewById(R.id.tv_game_detail_circle_title);

        LinearLayout llGym = (LinearLayout)findViewById(R.id.llGym);
        tvGymName = (TextView)findViewById(R.id.tv_gym_name);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        ivGameDetailNav= (ImageView) findViewById(R.id.iv_game_detail_nav);
        tvSpecifications = (TextView)findViewById(R.id.tvSpecifications);
        tvGameType = (TextView)findViewById(R.id.tvGameType);
        tvGameMemberCount = (TextView)findViewById(R.id.tvGameMemberCount);
        tvGameTime = (TextView)findViewById(R.id.tvGameTime);
        tvContact = (TextView)findViewById(R.id.tvContact);
        tvPhone = (TextView)findViewById(R.id.tvPhone);
        ivPhone = (ImageView)findViewById(R.id.ivPhone);
        tvPay = (TextView)findViewById(R.id.tvPay);
        tvReePay = (TextView) findViewById(R.id.tv_ree_Pay);
        llPay = (LinearLayout)(findViewById(R.id.ll_pay));
        llReePay = (LinearLayout) findViewById(R.id.ll_ree_pay);
        tvDetails = (TextView)findViewById(R.id.tvDetails);

        LinearLayout llSponsorTeam = (LinearLayout)findViewById(R.id.llSponsorTeam);
        tvTeamName = (TextView)findViewById(R.id.tvTeamName);
        tvTeamMemberCnt = (TextView)findViewById(R.id.tvTeamMemberCnt);

        btnAcceptGame = (Button)findViewById(R.id.btnAcceptGame);
        tvWaitingForAccept = (TextView)findViewById(R.id.tvWaitingForAccept);

        llGuestTeam = (LinearLayout)findViewById(R.id.llGuestTeam);
        tvGuestTeamName = (TextView)findViewById(R.id.tvGuestTeamName);
        tvGuestTeamMemberCnt = (TextView)findViewById(R.id.tvGuestTeamMemberCnt);

        llOperation = (LinearLayout)findViewById(R.id.ll_game_detail_operation);
        btnGameCancelFinish = (Button)findViewById(R.id.btnGameCancelFinish);

        // 线上支付
        llPayView = (LinearLayout)findViewById(R.id.ll_pay_view);
        llPayFinish = (LinearLayout)findViewById(R.id.ll_pay_finish);
        llGotoPay = (LinearLayout)findViewById(R.id.ll_goto_pay);
        tvTeamPayPrompt = (TextView)findViewById(R.id.tv_team_pay_prompt);

        // Listeners go only to views whose ids onClick handles. tvGymName and llGym both lead to
        // the same gym details case.
        sdvCreatorPortrait.setOnClickListener(this);
        llEnterCircle.setOnClickListener(this);
        llGym.setOnClickListener(this);
        tvGymName.setOnClickListener(this);
        ivGameDetailNav.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        btnAcceptGame.setOnClickListener(this);

        llSponsorTeam.setOnClickListener(this);
        llGuestTeam.setOnClickListener(this);
        llGotoPay.setOnClickListener(this);
    }

    private void fetchGameDetails() {

        GameApiService gameApiService = RestClient.getGameApiService();
        // Reuses the shared waiting dialog and only calls show when it is not already showing, so
        // back-to-back refetches do not stack dialogs.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
        }
        String token = DidaLoginUtils.getToken();

        // Requests the game with the current login token. onSuccess rebuilds everything from the
        // response; onError only dismisses the waiting dialog and leaves the old game, views and
        // countdown untouched.
        gameApiService.getGameDetails(token, gameId)
                .compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGameDetails>(this) {
                    @Override
                    public void onSuccess(ResponseGetGameDetails responseGetGameDetails) {

                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        // 支付布局可见性处理
                        llPayView.setVisibility(View.GONE);

                        // A null response leaves the pay layout hidden (set just above) and every
                        // other view as it was.
                        if (responseGetGameDetails != null) {
                            // 停止之前的倒计时，避免重复计时
                            mHandler.removeMessages(MSG_REFRESH_KICK_TIME);

                            // Replaces the previous game; everything below, and later taps, read
                            // this instance.
                            game = responseGetGameDetails.getItem();

                            // 获取服务器的系统时间
                            String serverTimeStamp = responseGetGameDetails.getServerTime();
                            // Stays 0 if parsing fails. The payment difference and the report
                            // window below are then computed against 0.
                            long serverTime = 0;
                            SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_SECONDS, Locale.getDefault());
                            // Only the text before the first '.' is parsed, so the server time is
                            // expected to contain a fractional part after the date-time pattern.
                            int index = serverTimeStamp.indexOf(".");
                            try {
                                serverTime = timeFormat.parse(serverTimeStamp.substring(0, index)).getTime();
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }

                            // 判断是挑战方的支付倒计时
                            if (game != null && game.isJoined() && (game.isRecommend()|| game.getOnlinePay() > 0) && (Game.PAYSTATEHAVE != game.getPayState()) && (Game.STATE_OPEN == game.getState()) && (DidaLoginUtils.getCurrentID() == game.getChallengeTeamManager())) {
                                // 球局没有举行，且未付款
                                String timeStamp = game.getJoinTime();
                                index = serverTimeStamp.indexOf(".");
                                long joinTime = 0;
                                try {
                                    joinTime = timeFormat.parse(timeStamp.substring(0, index)).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // 加入时间与当前服务器系统时间的差值
                                long diffValue = serverTime - joinTime;
                                // Example: joined 3 min 20 s ago gives diffValue 200000 < 900000,
                                // leaving 700000 ms, so minute = 11 and seconds = 40. The prompt
                                // reads 11 and 40, and the first tick is posted 1 s later. If the
                                // window has passed, or isChallengerPayState is true, the else
                                // branch hides the pay button and requests the kick.
                                if ((diffValue < KICK_WITH_NO_PAY) && (game.isChallengerPayState() == false)) {
                                    long minute;
                                    long seconds;
                                    minute = (KICK_WITH_NO_PAY - diffValue) / (1000 * 60);
                                    seconds = (KICK_WITH_NO_PAY - diffValue) % (1000 * 60) / 1000;
                                    tvTeamPayPrompt.setText(App.getInstance().getResources().getString(R.string.str_team_pay_prompt, String.valueOf(minute), String.valueOf(seconds)));

                                    // 立即支付布局可见性
                                    llGotoPay.setVisibility(View.VISIBLE);
                                    llPayView.setVisibility(View.VISIBLE);

                                    // The message carries a TimeInfo that handleMessage decrements
                                    // and reposts. The removeMessages call above makes sure only
                                    // one such chain runs after each fetch.
                                    Message msg = mHandler.obtainMessage();
                                    TimeInfo timeInfo = new TimeInfo();
                                    timeInfo.setMinute(Long.valueOf(String.valueOf(minute)));
                                    timeInfo.setSeconds(Long.valueOf(String.valueOf(seconds)));
                                    msg.obj = timeInfo;
                                    msg.what = MSG_REFRESH_KICK_TIME;
                                    mHandler.sendMessageDelayed(msg, 1000);
                                } else {
                                    // 立即支付布局可见性
                                    llGotoPay.setVisibility(View.GONE);
                                    // Set before the kick request so that showTeam, run from
                                    // showGameDetails below, already hides the guest team and the
                                    // menu hides the report item. kickNoPayTeam clears the flag
                                    // when its request finishes.
                                    isNoPayKick = true;
                                    kickNoPayTeam();
                                }
                            } else {
                                // 立即支付布局可见性
                                llGotoPay.setVisibility(View.GONE);
                                // Viewers who do not meet the countdown conditions are never
                                // treated as a kicked team.
                                isNoPayKick = false;
                            }

                            if (game != null) {
                                //获取赛事举行的时间戳
                                String beginTimeStamp = game.getBeginDate() + " " + game.getBeginTime();
                                long beginTime = 0;
                                try {
                                    beginTime = timeFormat.parse(beginTimeStamp).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String endTimeStamp = game.getEndDate() + " " + game.getEndTime();
                                long endTime = 0;
                                try {
                                    endTime = timeFormat.parse(endTimeStamp).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // 当前时间在赛事开始之后、结束后24小时之内可以举报
                                isReport = ((serverTime >= beginTime) && (serverTime <= (endTime + TIME_REPORT_DURATION))) ? true : false;

                                // Asks the window to rebuild the options menu so
                                // onCreateOptionsMenu sees the new game state and isReport.
                                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                                // Must be set before showGameDetails, which derives isCreator from
                                // it.
                                createrId = game.getCreator();
                                showGameDetails();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    private void showGameDetails() {

        // Assumes game is non-null; both callers reach this only after that check.
        boolean isRecommend = game.isRecommend();
        // Recomputed on every refresh, so it follows whoever is logged in when the game is
        // reloaded.
        isCreator = createrId == DidaLoginUtils.getCurrentID();

        // Circle and club games show the group or team row with a matching title. Only the club
        // case opens a page when tapped (see onClick); other team types hide the row.
        if (game.getTeamType() == Game.TEAM_TYPE_CIRCLE) {
            // 圈子
            llEnterCircle.setVisibility(View.VISIBLE);
            tvCircle.setText(game.getGroupName());
            tvTeamType.setText(getResources().getString(R.string.str_game_detail_circle_title));
        } else if(game.getTeamType() == Game.TEAM_TYPE_CLUB) {
            // 球队
            llEnterCircle.setVisibility(View.VISIBLE);
            tvTeamType.setText(getResources().getString(R.string.str_game_detail_team_type_club));
            tvCircle.setText(game.getTeamName());
        } else {
            llEnterCircle.setVisibility(View.GONE);
        }

        if (4 == game.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        // Display creator's portrait
        String imageUrl = game.getPictureUrl();
        // The portrait is loaded only for a non-empty URL. Otherwise the view keeps whatever image
        // it had.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayPortrait(sdvCreatorPortrait, imageUrl);
        }

        // Private game
        if (game.getVisibility() == Game.VISIBILITY_PRIVATE) {
            ivPrivate.setVisibility(View.VISIBLE);
        } else {
            // Non-private match games reuse the private icon view and swap its drawable to the
            // match icon.
            if (game.getCategory() == Game.CATEGORY_MATCH) {
                ivPrivate.setVisibility(View.VISIBLE);
                ivPrivate.setImageResource(R.drawable.icon_match);
            } else {
                ivPrivate.setVisibility(View.GONE);
            }
        }

        tvGameName.setText(game.getName());

        tvGymName.setText(game.getGymName());
        tvAddress.setText(game.getAddress());
        // full field or half field
        int specifications = game.getHalfField();
        // Any value other than FIELD_ALL is shown as half field.
        if (specifications == Game.FIELD_ALL) {
            tvSpecifications.setText(App.getInstance().getString(R.string.str_game_full_field));
        } else {
            tvSpecifications.setText(App.getInstance().getString(R.string.str_game_half_field));
        }
        // Navigation needs coordinates, so a latitude of zero or below hides the nav icon.
        if (Double.compare(game.getLatitude(), 0.) <= 0) {
            ivGameDetailNav.setVisibility(View.GONE);
        }
        String gameType = "";
        // The cancel/finish bar is hidden by default. showTeam reveals it only for cancelled or
        // closed games.
        llOperation.setVisibility(View.GONE);
        // showTeam reads isCreator, set just above, and isNoPayKick, set by the fetch callback, so
        // this call must stay after both.
        showTeam(game.getState());

        // Categories other than these two leave the type label empty.
        switch (game.getCategory()) {
            case Game.CATEGORY_MATCH: {
                gameType = "约比赛";
                break;
            }
            case Game.CATEGORY_LOOKING_FOR_GUEST_TEAM: {
                gameType = "找球队";
                break;
            }
        }
        tvGameType.setText(gameType);

        // 赛事人数的显示
        if(0 == game.getLimits()) {
            // A limit of 0 means the game has no member cap.
            tvGameMemberCount.setText(R.string.str_game_count_unlimit);
        } else {
            tvGameMemberCount.setText(String.valueOf(game.getLimits()));
        }

        // Recommended games list online and offline amounts together. Games with online pay show
        // the court cost if it is positive, otherwise the online amount. Example: courtCost 0 and
        // onlinePay 50 give "50元". The referee row appears only when its fee is above 0.
        if (isRecommend) {
            llPay.setVisibility(View.VISIBLE);
            tvReePay.setVisibility(View.GONE);
            tvPay.setText("线上支付：" + game.getOnlinePay() + "元; "
                    + " 线下支付：" + game.getOfflinePay() + "元");
        } else if(game.getOnlinePay() > 0) {
            llPay.setVisibility(View.VISIBLE);
            if (game.getCourtCost() > 0) {
                tvPay.setText(game.getCourtCost() + "元");
            } else {
                tvPay.setText(game.getOnlinePay() + "元");
            }
            if (game.getRefereeFee() > 0) {
                llReePay.setVisibility(View.VISIBLE);
                tvReePay.setText(game.getRefereeFee() + "元");
            }
        } else {
            llPay.setVisibility(View.GONE);
            tvReePay.setVisibility(View.GONE);
        }
        // Builds date, weekday and begin-to-end range. handlePay repeats the same format for the
        // order detail.
        String weekDay = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
        String gameTime = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());
        tvGameTime.setText(game.getBeginDate() + " " + weekDay
                + " " + gameTime);
        tvContact.setText(game.getContact());
        // Only the masked number is displayed. The call intent in onClick uses the full number.
        tvPhone.setText(DidaTextUtils.maskPhone(game.getCellPhone()));

        // The call icon is shown only to a joined user who is not the creator, and only when a
        // phone number exists.
        if (TextUtils.isEmpty(game.getCellPhone()) || isCreator || !game.isJoined()) {
            ivPhone.setVisibility(View.GONE);
        } else {
            ivPhone.setVisibility(View.VISIBLE);
        }
        tvDetails.setText(game.getSummary());


        // All pay views are reset here and then recomputed. Their final visibility is decided by
        // this block, after the countdown branch in fetchGameDetails has already set them.
        llPayView.setVisibility(View.GONE);
        llPayFinish.setVisibility(View.GONE);
        llGotoPay.setVisibility(View.GONE);
        tvTeamPayPrompt.setVisibility(View.GONE);
        // Only the challenge team manager of an online-pay game sees pay views. Open and paid
        // shows the finished row. Open and unpaid shows the pay button with the countdown prompt.
        // Started and unpaid shows the pay button without the prompt. Other states show nothing.
        if (game != null && (game.getOnlinePay() > 0 && (DidaLoginUtils.getCurrentID() == game.getChallengeTeamManager()))) {
            if (Game.STATE_OPEN == game.getState()) {
                if (Game.PAYSTATEHAVE == game.getPayState()) {
                    // 赛事未进行，已完成支付显示
                    llPayView.setVisibility(View.VISIBLE);
                    llPayFinish.setVisibility(View.VISIBLE);
                } else {
                    // 正常显示
                    llPayView.setVisibility(View.VISIBLE);
                    llGotoPay.setVisibility(View.VISIBLE);
                    tvTeamPayPrompt.setVisibility(View.VISIBLE);
                }
            } else if (Game.STATE_STARTED == game.getState()) {
                if (Game.PAYSTATEHAVE == game.getPayState()) {
                    // 已完成支付显示
                    llPayView.setVisibility(View.VISIBLE);
                    llPayFinish.setVisibility(View.VISIBLE);
                } else {
                    // 欠费显示
                    llPayView.setVisibility(View.VISIBLE);
                    llGotoPay.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    private void showTeam(int state) {
        // The sponsor team row always shows the game's own team name and member count.
        tvTeamName.setText(game.getTeamName());
        tvTeamMemberCnt.setText(getString(R.string.str_join_team_count, game.getTeamUserCnt()));

        // Guest team, waiting text and accept button are all hidden first. Then exactly one of
        // them is shown: the guest team when a challenge team exists and is not being kicked,
        // otherwise the waiting text for the creator or the accept button for anyone else.
        llGuestTeam.setVisibility(View.GONE);
        tvWaitingForAccept.setVisibility(View.GONE);
        btnAcceptGame.setVisibility(View.GONE);

        // 有挑战者显示挑战者
        if ((game.getChallengeTeamId() > 0) && (isNoPayKick == false)) {
            String challengeTeamName = game.getChallengeTeamName();
            tvGuestTeamName.setText(challengeTeamName);
            int challengeTeamUserCnt = game.getChallengeTeamUserCnt();
            tvGuestTeamMemberCnt.setText(getString(R.string.str_join_team_count, challengeTeamUserCnt));
            llGuestTeam.setVisibility(View.VISIBLE);
        } else {
            // 没有挑战者，显示撮合信息
            if (isCreator) {
                tvWaitingForAccept.setVisibility(View.VISIBLE);
            } else {
                btnAcceptGame.setVisibility(View.VISIBLE);
            }
        }

        // Only cancelled or closed games reveal the operation bar, labelled to match. Other states
        // keep it hidden as set in showGameDetails.
        if (Game.STATE_CANCELLED == state) {
            // 取消比赛
            llOperation.setVisibility(View.VISIBLE);
            btnGameCancelFinish.setText(R.string.str_game_canceled);
        } else if (Game.STATE_CLOSED == state) {
            // 结束比赛
            llOperation.setVisibility(View.VISIBLE);
            btnGameCancelFinish.setText(R.string.str_game_finished);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated fresh on every rebuild, so each item's visibility depends only on
        // the current game and flags.
        getMenuInflater().inflate(R.menu.game_details, menu);
        MenuItem menuMore = menu.findItem(R.id.menuMore);
        MenuItem itemShare = menu.findItem(R.id.menuItemShare);
        MenuItem itemEdit  = menu.findItem(R.id.menuItemEdit);
        MenuItem itemCancel = menu.findItem(R.id.menuItemCancelGame);
        MenuItem itemReport = menu.findItem(R.id.menuItemReport);
        MenuItem itemPayDescribe = menu.findItem(R.id.menuItemPayDescribe);

        // Everything starts hidden except the pay description item, which is always visible.
        itemShare.setVisible(false);
        itemEdit.setVisible(false);
        itemCancel.setVisible(false);
        menuMore.setVisible(false);
        itemReport.setVisible(false);
        itemPayDescribe.setVisible(true);

        // Open games allow sharing. The creator can also edit or cancel them, and the overflow
        // menu appears whenever any of these is enabled.
        if (game != null && game.getState() == Game.STATE_OPEN) {
            menuMore.setVisible(true);
            itemShare.setVisible(true);

            if (isCreator) {
                itemEdit.setVisible(true);
                itemCancel.setVisible(true);
            }
        }
        // Reporting requires a joined, non-cancelled game that the viewer did not create, inside
        // the isReport window, and the team must not be in the middle of a no-pay kick.
        if (game != null && game.isJoined() && Game.STATE_CANCELLED != game.getState() && game.getCreator() != DidaLoginUtils.getCurrentID() && isReport) {
            if (isNoPayKick == false) {
                itemReport.setVisible(true);
                menuMore.setVisible(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case returns true without calling super. Every other case falls through to
        // super.onOptionsItemSelected and returns its result.
        boolean rtn = true;
        Intent intent;
        final GameApiService api = RestClient.getGameApiService();
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return rtn;
            }
            case R.id.menuItemShare: {
                // Logs an analytics event, then builds share content from the loaded game for the
                // share dialog.
                UmengManager.getInstance().customEvent(this,"game_detail_share");
                Share share = ShareUtils.getShareGame(game);
                DialogUtil.showShareDialog(this, share);
                break;
            }
            case R.id.menuItemEdit: {
                intent = new Intent(this, CreateGameActivityFirst.class);
                // Edit mode receives the whole game instance. A RESULT_OK under REQUEST_EDIT_GAME
                // reloads this screen.
                intent.putExtra("param_is_edit", true);
                intent.putExtra("param_game_instance", game);
                startActivityForResult(intent, REQUEST_EDIT_GAME);
                break;
            }
            case R.id.menuItemCancelGame: {
                // Runs only after the user confirms the dialog. On success, the refetch redraws
                // the game as cancelled and dismisses the waiting dialog, and the posted
                // CANCELGAME event informs other subscribers.
                DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (waitingDlg == null) {
                            waitingDlg = DidaDialogUtils.showWaitingDialog(GameDetailsActivity.this);
                        } else {
                            waitingDlg.show();
                        }
                        api.cancelGame(DidaLoginUtils.getToken(), game.getId())
                             .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                             .subscribe(new RxSubscriber<Result<String>>(GameDetailsActivity.this) {
                                 @Override
                                 public void onSuccess(Result<String> stringResult) {
                                     fetchGameDetails();
                                     EventBus.getDefault().post(GameDetailEvent.CANCELGAME);
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     super.onError(e);
                                     waitingDlg.dismiss();
                                 }
                             });
                    }
                };
                DidaDialogUtils.showMessageBox(this, "取消球局", null, null, null, okListener, null);
                break;
            }
            // The report screen gets this game's id as its target id, together with the target
            // type value below.
            case R.id.menuItemReport: {
                intent = new Intent(this, ReportActivity.class);
                intent.putExtra("param_target_id", gameId);
                int reportType = 0;
                intent.putExtra("param_target_type", reportType);
                startActivity(intent);
                break;
            }
            case R.id.menuItemPayDescribe:{
                //支付相关说明
                intent = new Intent(this, PayDescribeActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        rtn = super.onOptionsItemSelected(item);
        return rtn;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        RestClient.getGameApiService();
        switch (v.getId()) {
            case R.id.tvGymName:
            case R.id.llGym: {
                // Gym taps are ignored until a game has loaded.
                if(game == null) {
                    break;
                }
                intent = new Intent(this, GymDetailsActivity.class);
                intent.putExtra("param_gym_id", game.getGymId());
                intent.putExtra("param_sports_type", game.getSportType());
                startActivity(intent);
                break;
            }
            case R.id.ll_goto_pay:

                // Maps the three choices of the pay dialog to the handlePay codes: 0 wallet, 1
                // Alipay, 2 WeChat.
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
            case R.id.ivPhone: {
                UmengManager.getInstance().customEvent(this, "game_detail_create_game");
                if (game != null) {
                    // Dials the full, unmasked number from the game rather than the masked text on
                    // screen.
                    intent = DeviceUtils.getPhoneCallIntent(game.getCellPhone());
                    startActivity(intent);
                }
                break;
            }
            case R.id.iv_game_detail_nav: {
                UmengManager.getInstance().customEvent(this, "game_detail_planning");
                // navigation to an activity

                if (game != null) {
                    // NavActivity takes a Gym, so a temporary one is filled from the game's gym
                    // name, coordinates and id.
                    intent = new Intent(this, NavActivity.class);
                    Gym tmpGym = new Gym();
                    tmpGym.setName(game.getGymName());
                    tmpGym.setLatitude(game.getLatitude());
                    tmpGym.setLongitude(game.getLongitude());
                    tmpGym.setId(game.getGymId());

                    intent.putExtra("param_destination_gym", tmpGym);
                    startActivity(intent);
                }
                break;
            }
            case R.id.sdv_game_detail_portrait: {
                if (game != null) {
                    // The creator's portrait opens that user's contact page.
                    DidaLoginUtils.gotoContactDetailActivity(this, game.getCreator());
                }
                break;
            }
            case R.id.btnAcceptGame: {
                // The accept screen opens only when checkLoginState2 returns true. A login
                // finished with REQUEST_LOGIN_CODE triggers a refetch in onActivityResult.
                if (DidaLoginUtils.checkLoginState2(this)) {
                    intent = new Intent(this, AcceptGameActivity.class);
                    intent.putExtra("param_game_id", game.getId());
                    startActivityForResult(intent, REQUEST_ACCEPT_GAME);
                }
                break;
            }
            case R.id.ll_game_detail_circle: {
                if (game != null) {
                    // Only club-type games open a club page. Circle games show the row but do
                    // nothing on tap.
                    if (Game.TEAM_TYPE_CLUB == game.getTeamType()) {
                        intent = new Intent(this, ClubDetailActivity.class);
                        intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, game.getTeamId());
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.llGuestTeam: {
                if (game != null) {
                    // The guest team page gets the challenge team's id, name and manager.
                    intent = new Intent(this, JoinGameTeamActivity.class);
                    intent.putExtra("param_game_instance", game);
                    intent.putExtra("param_team_id", game.getChallengeTeamId());
                    intent.putExtra("param_team_name", game.getChallengeTeamName());
                    intent.putExtra("param_team_creator_id", game.getChallengeTeamManager());
                    startActivity(intent);
                }
                break;
            }
            case R.id.llSponsorTeam: {
                if (game != null) {
                    // The sponsor team page gets the game's own team, with the game creator passed
                    // as the team creator.
                    intent = new Intent(this, JoinGameTeamActivity.class);
                    intent.putExtra("param_game_instance", game);
                    intent.putExtra("param_team_id", game.getTeamId());
                    intent.putExtra("param_team_name", game.getTeamName());
                    intent.putExtra("param_team_creator_id", game.getCreator());
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accept, edit and login each refetch only on RESULT_OK. Any other request code is handed
        // to the QQ and Weibo login managers and then to super. A non-OK accept or edit result
        // does nothing.
        if (requestCode == REQUEST_ACCEPT_GAME) {
            if (resultCode == Activity.RESULT_OK) {
                fetchGameDetails();
            }
        } else if (requestCode == REQUEST_EDIT_GAME) {
            if (resultCode == Activity.RESULT_OK) {
                fetchGameDetails();
            }
        } else if (requestCode == DidaLoginUtils.REQUEST_LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            fetchGameDetails();
        } else {
            //腾讯登录回调处理
            TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
            //微博登录回调处理
            WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
    * 处理EventBus传来的数据
    * 退赛或者取消挑战，更新页面
    * */
    public void onEventMainThread(GameDetailEvent event){
        // Team quit, join, accept-cancel and kick events reload the game. Other events, including
        // the CANCELGAME this screen posts itself, are ignored here.
        switch (event) {
            case QUITTEAM:
            case JOINTEAM:
            case CANCELACCEPT:
            case KICKGAME:
                fetchGameDetails();
                break;
            default:
                break;
        }
    }

    private void kickNoPayTeam () {
        // Only open games are kicked. On success the flag is cleared and the game reloaded; on
        // error the flag is cleared only, so the guest team shows again at the next refresh.
        if (game != null) {
            if (Game.STATE_OPEN == game.getState()) {
                GameApiService api = RestClient.getGameApiService();
                String token = DidaLoginUtils.getToken();
                api.kickNoPayPlayer(token, gameId)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(this) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                                isNoPayKick = false;
                                fetchGameDetails();
                            }

                            @Override
                            public void onError(Throwable e) {

                                super.onError(e);
                                isNoPayKick = false;
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending countdown tick so none fires after destruction, then unregisters
        // from EventBus.
        super.onDestroy();
        // 停止倒计时
        mHandler.removeCallbacksAndMessages(null);
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
    * 每隔1秒钟刷新一次退赛时间
    * */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_KICK_TIME:
                    long minute;
                    long seconds;
                    // The same TimeInfo travels through every tick and is updated in place before
                    // being reposted.
                    TimeInfo timeInfo = (TimeInfo) msg.obj;
                    minute = timeInfo.getMinute();
                    seconds = timeInfo.getSeconds();

                    // Example: 2:00 becomes 1:59, and 0:05 becomes 0:04. At 0:00 the pay button is
                    // hidden, the kick is requested and a refetch starts at once without waiting
                    // for the kick; kickNoPayTeam refetches again on success.
                    if (0 == seconds) {
                        if (0 == minute) {
                            llGotoPay.setVisibility(View.GONE);
                            isNoPayKick = true;
                            kickNoPayTeam();
                            fetchGameDetails();
                            // Breaking here without reposting ends the countdown chain.
                            break;
                        } else {
                            minute --;
                            seconds = 59;
                        }
                    } else {
                        seconds --;
                    }

                    timeInfo.setMinute(minute);
                    timeInfo.setSeconds(seconds);
                    Message newMsg = mHandler.obtainMessage();
                    newMsg.what = MSG_REFRESH_KICK_TIME;
                    newMsg.obj = timeInfo;

                    // The prompt shows the already decremented values, so the text changes once
                    // per second.
                    tvTeamPayPrompt.setText(App.getInstance().getResources().getString(R.string.str_team_pay_prompt, String.valueOf(minute), String.valueOf(seconds)));

                    // Reposts the next tick 1 s later. Only fetchGameDetails, onDestroy or
                    // reaching 0:00 stop the chain.
                    mHandler.sendMessageDelayed(newMsg, 1000);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 球局支付请求
     * @param payType 0 钱包，1 支付宝，2 微信
     */
    private void handlePay(int payType) {
        // The order number is the game's internal number and the price is the online amount as
        // text. The detail repeats the date line shown on screen, and the 15-minute timeout
        // matches the KICK_WITH_NO_PAY window.
        Order order = new Order();
        order.setOrderNo(game.getInternalNo());
        order.setPrice("" + game.getOnlinePay());
        String weekDay = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
        String gameTime = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());
        order.setDetail(game.getBeginDate() + " " + weekDay + " " + gameTime);
        order.setSubject("火星篮球-" + game.getName());
        order.setTimeoutMinutes(15);
        order.setOrderType(1002);

        // Unknown pay codes do nothing.
        switch (payType) {
            case 0:
                handleWalletPay(order);
                break;
            case 1:
                handleAlipayPay(order);
                break;
            case 2:
                handleWechatPay(order);
                break;
            default:
                break;
        }
    }

    private void handleAlipayPay(Order order) {
        PayManager.getInstance().payByAlipay(this, order, new PayCallback() {
            @Override
            public void onPayCompleted(PayResult result) {
                // Only SUCCESS reloads the game. The other listed statuses show a message and
                // leave the screen unchanged, and unlisted statuses do nothing.
                switch (result.getPayResultStatus()) {
                    case SUCCESS:
                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "支付成功");
                        fetchGameDetails();
                        break;
                    case PROCESSING:
                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "正在处理");
                        break;
                    case FAILED:
                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "支付失败");
                        break;
                    case CANCELED:
                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "已取消");
                        break;
                    case NETWORK_ERROR:
                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "网络不可用，请检查网络设置");
                        break;
                }
            }
        });
    }

    private void handleWechatPay(final Order order) {
        // The waiting dialog covers only the prepay request and is dismissed before the WeChat
        // client is launched.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        GameApiService apiService = RestClient.getGameApiService();
        RequestEmpty requestEmpty = new RequestEmpty();
        // Requests WeChat prepay parameters for this game, attaches them to the order and hands
        // the order to PayManager. This method itself does not reload the game afterwards.
        apiService.getPrepayId(token, requestEmpty, gameId)
                .compose(RxJavaHelper.<ResponseGetPrepayId>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPrepayId>(this) {
                    @Override
                    public void onSuccess(ResponseGetPrepayId responseGetPrepayId) {

                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        order.setPrepayParameters(responseGetPrepayId.getItem());
                        PayManager.getInstance().payByWeChat(GameDetailsActivity.this, order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    private void handleWalletPay(final Order order) {
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        // Checks the wallet before asking for a password. No waiting dialog is shown for this
        // request, and a null response or null item does nothing.
        apiService.getWalletAmount()
                .compose(RxJavaHelper.<ResponseGetWalletAmount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetWalletAmount>(this) {
                    @Override
                    public void onSuccess(ResponseGetWalletAmount response) {
                        if (response != null) {
                            WalletAmount walletAmount = response.getItem();
                            if (walletAmount != null) {
                                // Example: a settled balance of 30.0 against a price of "50" gives
                                // 30 < 50, so an alert is shown and no password dialog opens.
                                if (walletAmount.getSettledBalance() < Double.valueOf(order.getPrice())) {
                                    DidaDialogUtils.showAlert(GameDetailsActivity.this, R.string.msg_pay_by_wallet_error);
                                    return;
                                }

                                // The password dialog opens only if a pay password exists;
                                // otherwise the user is asked to set one first.
                                if (walletAmount.isWithdrawPassSet()) {
                                    showInputPassword(order);
                                } else {
                                    DidaDialogUtils.showAlertWithConfirm(GameDetailsActivity.this, "请先设置支付密码");
                                }
                            }
                        }
                    }
                });
    }

    private void showInputPassword(final Order order) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_input_password);
        // Not cancelable, so it closes only through the OK or Cancel buttons, both of which
        // dismiss it.
        dialog.setCancelable(false);
        // Forces the keyboard open and resizes the window so the password field stays visible
        // above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.et_password);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancelBtn);
        // The prompt shows the order price that is about to be paid.
        tvContent.setText(App.getInstance().getResources().getString(R.string.str_pay_wallet_amount, order.getPrice()));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before validation, so invalid input closes it with an
                // alert and the user must start paying again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (TextUtils.isEmpty(etPassword.getText())) {
                    DidaDialogUtils.showAlert(GameDetailsActivity.this, "支付密码不能为空");
                    return;
                }

                String password = etPassword.getText().toString();
                // Accepts 6 to 16 characters inclusive. Example: 5 characters are rejected and 16
                // are accepted.
                if (password.length()<6||password.length()>16) {
                    DidaDialogUtils.showAlert(GameDetailsActivity.this, "请输入正确的支付密码");
                    return;
                }


                paybyWallet(password, order);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 钱包支付
     * @param password
     */
    private void paybyWallet(String password, Order order) {
        // The password is passed through DidaSecurityUtils.encryptSha, and only that result is put
        // into the request.
        String encryptedPassword = DidaSecurityUtils.encryptSha(password);

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        RequestPaybyWallet request = new RequestPaybyWallet();
        request.setPassword(encryptedPassword);
        // The wallet payment is keyed by gameId. On success the waiting dialog is closed, a
        // success alert is shown and the game is reloaded so the pay views switch to finished.
        apiService.payGameByWallet(gameId, request)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        DidaDialogUtils.showAlert(GameDetailsActivity.this, "支付成功");
                        fetchGameDetails();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }
}
