/*
 * Shows one game's details, loaded by the id passed in the intent, and lets the viewer join it,
 * pay for it, quit, cancel it as its creator, share it, open its group chat, see its members or
 * navigate to its gym. Each screen refresh goes through changeUI: it fetches the game, stores it
 * and the server time in fields, then calls initDate to render the views and timer to set up the
 * countdown for unpaid players. Join, quit, cancel and pay requests call changeUI again when they
 * succeed, so the screen always shows the server's state. mHandler runs the countdown one tick per
 * second. Events arriving on the EventBus, registered in onCreate and unregistered in onDestroy,
 * also trigger refreshes or a join.
 */
package com.lannovik.dida.droid.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.MemberLocation;
import com.lannovik.dida.droid.bean.PushDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.TimeInfo;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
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
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.DisplayUtil;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description : 球局详情界面
 */
public class GameListDetailsActivity extends DidaBaseActivity {

    /**
     * Log tag passed to Logger.d in initDate.
     */
    private static final String TAG = "GameListDetailsActivity";
    /**
     * Day-only pattern; timer formats two instants with it to check whether the game falls on the
     * server's current day.
     */
    private static final String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    /**
     * Full pattern that timer uses to parse the server time, the join time and the game start
     * time.
     */
    private static final String DATE_FORMAT_YEAR_TO_SECONDS = "yyyy-MM-dd HH:mm:ss";
    /**
     * 加入后未支付被踢出的时限（毫秒）
     */
    private static final long KICK_WITH_NO_PAY = 900000L;
    private static final int START_TIME = 0;
    private static final int PAY_TIME = 1;
    private static final int EDN_TIME = 5;

    /**
     * 球局ID
     */
    public static final String PARAM_GAME_ID = "param_game_id";
    /**
     * 球局对象
     */
    public static final String PARAM_GAME = "param_game";
    /**
     * 是否需要转场动画
     */
    public static final String PARAM_HAS_ANIMATION = "param_has_animation";

    /**
     * Request code passed to startActivityForResult when the creator opens the game editor from
     * the action button.
     */
    public static final int REQUEST_EDIT_GAME = 301;

    /**
     * Null until the first details response arrives, then replaced on every changeUI; the click
     * listeners and the timer all read this field.
     */
    private Game game;
    /**
     * Bound in initView, so initView must run before any method that writes to these views.
     */
    private TextView nameTv, moneyTv, playTv, playTimeTv, beginTimeTv,
            gymNameTv, detailsTv, peopleNumberTv, exitTv, exitLayoutTv, createNameTv, payTimeTv, addGameTv, stateOffTv;
    private LinearLayout talkLayout, addGameLayout, addressLayout,
            timeHeadLayout, createDetailsLayout;
    private RelativeLayout peopleLayout, rlTitle;
    private ImageView navImage, moreImage, exitImage, backImage,
            addGameImage, titleImage;
    /**
     * Views inside the "more" popup; showWindow binds them again each time it inflates a new
     * popup.
     */
    private LinearLayout shareTv, exitLayout, stateOnLayout;

    private SimpleDraweeView pictureSimpleView1, pictureSimpleView2,
            pictureSimpleView3, pictureSimpleView4, pictureSimpleView5,
            createPictureSimpleView;
    /**
     * Read from the intent, with -1 when the extra is missing; every request in this class sends
     * this id rather than the id of the loaded game object.
     */
    private long gameId;
    /**
     * Waiting dialog used only by changeUI. It is separate from waitingDlg, so a refresh started
     * inside an action callback can show and dismiss its own dialog without touching the action's
     * dialog.
     */
    private Dialog waitindDlg;
    /**
     * Waiting dialog shared by the join, quit, cancel and pay requests; it is created on first use
     * and shown again later.
     */
    private Dialog waitingDlg;
    /**
     * Member list from the last member-location response; getMemberLocation uses its first four
     * entries for avatars.
     */
    private List<MemberLocation> gameMemberList;
    /**
     * Share targets handed to UmengManager when the user picks share in the popup.
     */
    private SHARE_MEDIA[] platforms;
    /**
     * Server clock string from the last details response; timer cuts it at the first '.' before
     * parsing.
     */
    private String serverTimeStamp;
    /**
     * Set to true right before a kick request is sent and reset to false when that request
     * finishes, whether it fails or succeeds.
     */
    private boolean isNoPayKick;
    /**
     * Intent extra; together with isTodayGame it decides whether timer calls fetchPush.
     */
    private boolean hasAnimation;
    private boolean isTodayGame;
    /**
     * Push count from the last successful fetchPush; it stays 0 until then.
     */
    private int mPushCount;
    /**
     * When not null, stopService is called with this intent once the game is shown as paid, on
     * quit and in onDestroy.
     */
    private Intent mIntent;
    private int time = 840;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds content; calling it
        // after throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_game_details);

        mPushCount = 0;
        hasAnimation = false;
        isTodayGame = false;

        // Guards against a missing intent; gameId then keeps its default of 0 instead of -1.
        if (getIntent() != null) {
            gameId = getIntent().getLongExtra(GameListDetailsActivity.PARAM_GAME_ID, -1);
            hasAnimation = getIntent().getBooleanExtra(PARAM_HAS_ANIMATION, false);
        }

        // initView binds the views before changeUI starts the async fetch whose callback writes to
        // them, and before onClick attaches listeners to them.
        initView();
        changeUI();
        onClick();
        // Registers this activity for the onEventMainThread handlers that handle PayResultEvent
        // and GameDetailEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    }

    /**
     * Binds every view on the main layout to its field; the popup's views are bound separately in
     * showWindow.
     */
    private void initView() {
        moreImage = (ImageView) findViewById(R.id.tv_game_details_more);
        rlTitle = (RelativeLayout) findViewById(R.id.title);
        backImage = (ImageView) findViewById(R.id.tv_game_details_back);
        addressLayout = (LinearLayout) findViewById(R.id.game_details_gym_address);
        nameTv = (TextView) findViewById(R.id.game_details_name);
        moneyTv = (TextView) findViewById(R.id.game_details_money);
        playTv = (TextView) findViewById(R.id.game_details_play);
        playTimeTv = (TextView) findViewById(R.id.game_details_play_time);
        beginTimeTv = (TextView) findViewById(R.id.game_details_begin_time);
        gymNameTv = (TextView) findViewById(R.id.game_details_gym_name);
        detailsTv = (TextView) findViewById(R.id.game_details_details);
        peopleNumberTv = (TextView) findViewById(R.id.game_details_people_number);
        talkLayout = (LinearLayout) findViewById(R.id.game_details_talk);
        addGameLayout = (LinearLayout) findViewById(R.id.game_details_add_game);
        peopleLayout = (RelativeLayout) findViewById(R.id.game_details_people);
        navImage = (ImageView) findViewById(R.id.game_details_nav);
        pictureSimpleView1 = (SimpleDraweeView) findViewById(R.id.game_details_people_simple_view_1);
        pictureSimpleView2 = (SimpleDraweeView) findViewById(R.id.game_details_people_simple_view_2);
        pictureSimpleView3 = (SimpleDraweeView) findViewById(R.id.game_details_people_simple_view_3);
        pictureSimpleView4 = (SimpleDraweeView) findViewById(R.id.game_details_people_simple_view_4);
        pictureSimpleView5 = (SimpleDraweeView) findViewById(R.id.game_details_people_simple_view_5);
        createPictureSimpleView = (SimpleDraweeView) findViewById(R.id.game_details_create_picture);
        createNameTv = (TextView) findViewById(R.id.game_details_create_name);
        createDetailsLayout = (LinearLayout) findViewById(R.id.game_details_create_details);
        titleImage = (ImageView) findViewById(R.id.game_details_title_image);
        addGameImage = (ImageView) findViewById(R.id.game_details_add_game_image);
        addGameTv = (TextView) findViewById(R.id.game_details_add_game_text);
        stateOffTv = (TextView) findViewById(R.id.game_details_state_off);
        stateOnLayout = (LinearLayout) findViewById(R.id.game_details_state_on);
        payTimeTv = (TextView) findViewById(R.id.game_details_pay_time);
        timeHeadLayout = (LinearLayout) findViewById(R.id.game_details_pay_time_head);
    }

    /**
     * Renders a freshly fetched game into the views; changeUI calls it on every successful
     * refresh.
     */
    private void initDate(Game game) {
        // Starts the avatar request first; it runs asynchronously while the text views below are
        // filled.
        getMemberLocation();

        // Names longer than 12 characters get their width capped at 240dp, converted to pixels for
        // this device.
        if (game.getName().length() > 12) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(GameListDetailsActivity.this, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
            nameTv.setLayoutParams(lps);
        }
        nameTv.setText(game.getName());
        moneyTv.setText("¥ " + game.getOnlinePay());
        // halfField 0 selects the full-court label; any other value selects the half-court label.
        playTv.setText(game.getHalfField() == 0 ? "全场" : "半场");
        // Keeps the first five characters of the time string, so "19:30:00" becomes "19:30"; the
        // string must be at least five characters long.
        String beginHour = game.getBeginTime().substring(0, 5);
        String endHour = game.getEndTime().substring(0, 5);
        String hour = DidaTimeUtils.endCalendarToDuration(game.getBeginDate(), beginHour, game.getEndDate(), endHour);

        int category = game.getCategory();
        // Category 2 selects a different title image; every other category uses the default.
        if (category == 2) {
            titleImage.setImageResource(R.drawable.pact_people);
        } else {
            titleImage.setImageResource(R.drawable.pact);
        }

        Logger.d(TAG, game.isJoined() + "");
        Logger.d(TAG, game.getPayState() + "");
        //未加入
        if (!game.isJoined()) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("加入球局");
            timeHeadLayout.setVisibility(View.GONE);
            addGameLayout.setBackgroundResource(R.drawable.bg_radio_group_left_checked);
            addGameImage.setImageResource(R.drawable.icon_add_game);
            // 满员
            if (game.getJoinedUserCnt() == game.getLimits()) {
                addGameLayout.setVisibility(View.GONE);
            }
        }
        //已加入  未支付
        if (game.isJoined() && game.getPayState() != 2) {
            // Free games (onlinePay 0) have nothing to pay, so the button is hidden; for example,
            // a price of 20 shows the pay-now label instead.
            if (game.getOnlinePay() > 0) {
                addGameLayout.setVisibility(View.VISIBLE);
                addGameTv.setText("立即支付");
                addGameImage.setImageResource(R.drawable.icon_now_pay);
            } else {
                addGameLayout.setVisibility(View.GONE);
            }
        }
        //已加入  已支付
        if (game.isJoined() && game.getPayState() == 2) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("已经支付");
            timeHeadLayout.setVisibility(View.GONE);
            // Once the game is paid, the service started with mIntent, if any, is stopped.
            if (mIntent != null) {
                stopService(mIntent);
            }
            addGameImage.setImageResource(R.drawable.icon_paid);
            addGameLayout.setBackgroundResource(R.drawable.bg_game_payed);
        }
        //创建者
        if (userIsCreate()) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("编辑球局");
            timeHeadLayout.setVisibility(View.GONE);
            addGameImage.setImageResource(R.drawable.icon_edit_game);
        }
        // The duration text from endCalendarToDuration is followed by the hours suffix.
        playTimeTv.setText(hour + "小时");
        beginTimeTv.setText(DidaTextUtils.getGameCustomDateLabel(game.getBeginDate(), game.getBeginTime(), game.getEndTime()));
        gymNameTv.setText(game.getGymName());
        String summary = game.getSummary();
        if (TextUtils.isEmpty(summary)) {
            detailsTv.setText(getResources().getString(R.string.game_details_game_text));

        } else {
            detailsTv.setText(summary);
        }
        // Shows joined count against the limit; for example, 6 joined with a limit of 10 renders
        // both numbers in the label.
        peopleNumberTv.setText("已报" + game.getJoinedUserCnt() + "人／需" + game.getLimits() + "人");
        createNameTv.setText(game.getCreatorName());
        // State 3 is cancelled, 4 closed, 2 started and 0 open; any other value leaves both views
        // as they were.
        int state = game.getState();
        if (state == 3) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已取消");
        } else if (state == 4) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已关闭");
        } else if (state == 2) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已开始");
        } else if (state == 0) {
            stateOnLayout.setVisibility(View.VISIBLE);
            stateOffTv.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches all click listeners on the main layout; it is called once from onCreate.
     */
    private void onClick() {
        moreImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the gym screen for this game's gym, with sport type 0; this dereferences game,
        // which is null until the first fetch completes.
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameListDetailsActivity.this, GymDetailsActivity.class);
                intent.putExtra("param_gym_id", game.getGymId());
                intent.putExtra("param_sports_type", 0);
                startActivity(intent);
            }
        });

        // Action button; what it does depends on login, creator status, joined status and pay
        // state, in that order.
        addGameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.isLogin(GameListDetailsActivity.this)) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                } else {
                    // Creators get the editor, opened in edit mode with the current game and
                    // REQUEST_EDIT_GAME.
                    if (userIsCreate()) {    //编辑 ，跳编辑界面
                        Intent intent = new Intent(GameListDetailsActivity.this, TodayGameActivity.class);
                        intent.putExtra("param_is_edit", true);
                        intent.putExtra("param_game_instance", game);
                        startActivityForResult(intent, REQUEST_EDIT_GAME);
                    } else {  //加入/支付 该局
                        if (game != null) {
                            if (!game.isJoined()) {    //加入
                                handleJoinGame();
                            } else {    //支付
                                // Only pay state 1 opens the payment chooser; a joined user with
                                // any other pay state gets no action here.
                                if (game.getPayState() == 1) {    //订单状态(1 – 未支付 2 – 已支付)
                                    // The three choices map to handlePay types 0 for wallet, 1 for
                                    // Alipay and 2 for WeChat.
                                    DidaDialogUtils.showPayDialog(GameListDetailsActivity.this, new DidaDialogUtils.PayCallbackListener() {
                                        @Override
                                        public void payByWallet() {
                                            //走钱包
                                            handlePay(0);
                                        }

                                        @Override
                                        public void payByAlipay() {
                                            //走支付宝
                                            handlePay(1);
                                        }

                                        @Override
                                        public void payByWeChat() {
                                            //走微信
                                            handlePay(2);
                                        }
                                    });
                                }
                            }
                        }
                    }

                }

            }
        });

        talkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.isLogin(GameListDetailsActivity.this)) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                } else {
                    gameChat();
                }
            }
        });

        // Logs a custom analytics event, then builds a Gym from the game's own name, coordinates
        // and gym id for the navigation screen, without loading the gym separately.
        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UmengManager.getInstance().customEvent(GameListDetailsActivity.this, "game_detail_planning");
                if (game != null) {
                    Intent intent = new Intent(GameListDetailsActivity.this,
                            NavActivity.class);
                    Gym gym = new Gym();
                    gym.setName(game.getGymName());
                    gym.setLatitude(game.getLatitude());
                    gym.setLongitude(game.getLongitude());
                    gym.setId(game.getGymId());
                    intent.putExtra("param_destination_gym", gym);
                    startActivity(intent);
                }
            }
        });

        // The member screen opens even before the game is loaded; in that case no game extra is
        // attached.
        peopleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameListDetailsActivity.this, GameMemberActivity.class);
                if (game != null) {
                    intent.putExtra("param_game_instance", game);
                }
                startActivity(intent);
            }
        });

        // Opens the creator's contact details by the creator id held in game.
        createDetailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(GameListDetailsActivity.this, game.getCreator());
            }
        });
    }

    /**
     * 判断是否是创建者
     * @return 布尔值
     */
    private boolean userIsCreate() {
        // Returns false when no user is cached or the game is not loaded yet; otherwise it
        // compares the game's creator id with the cached user's id.
        boolean flag = false;
        User user = CacheFacade.getCurrentUser(App.getInstance()
                .getContext());
        if (user != null) {
            if (game != null) {
                long creator = game.getCreator();
                long myId = user.getUserId();
                if (creator == myId) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * 显示菜单
     */
    private void showWindow() {
        // Builds a new popup on each tap; the true argument makes it focusable, so it takes key
        // and touch focus while shown.
        View popupView = LayoutInflater.from(GameListDetailsActivity.this).inflate(R.layout.popup_game_details_more, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.popup_game_more);
        shareTv = (LinearLayout) popupView.findViewById(R.id.popup_game_more_share);
        exitLayout = (LinearLayout) popupView.findViewById(R.id.popup_game_more_exit);
        exitTv = (TextView) popupView.findViewById(R.id.popup_game_more_exit_tv);
        exitImage = (ImageView) popupView.findViewById(R.id.popup_game_more_exit_im);
        exitLayoutTv = (TextView) popupView.findViewById(R.id.popup_game_more_exit_tv);

        //创建者
        if (userIsCreate()) {
            exitTv.setText("取消球局");
            exitImage.setImageResource(R.drawable.icon_game_cancel);
        } else {
            exitTv.setText("退出球局");
            exitImage.setImageResource(R.drawable.icon_game_quit);
        }

        // Dims the whole activity window to half opacity while the popup is shown; the dismiss
        // listener restores it to 1.
        backgroundAlpha(0.5f);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches reach the popup, allowing it to be
        // dismissed from outside.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A touch outside the popup dismisses it and consumes the event; every other touch passes
        // through.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismisses the popup before sharing, so the dismiss listener restores the window alpha
        // before the share UI appears.
        shareTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengManager.getInstance().customEvent(getApplicationContext(), "game_detail_share");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Share share = ShareUtils.getShareGame(game);
                UmengManager.getInstance().share(GameListDetailsActivity.this, platforms, share, true);
            }
        });

        // The popup is closed first, then login is checked. A logged-in creator goes to the cancel
        // flow; any other user goes to the quit flow.
        exitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (!DidaLoginUtils.isLogin(GameListDetailsActivity.this)) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                } else {
                    if (exitLayoutTv.getText().toString() != null) {
                        if (!userIsCreate()) {
                            handleQuitGame();
                        } else {
                            handleCancelGame();
                        }
                    }
                }

            }
        });
        // Every way of closing the popup, whether outside tap, share or exit, runs this listener
        // and restores full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Anchors the popup just below the title bar.
        popupWindow.showAsDropDown(rlTitle);
    }

    //取消球局
    private void handleCancelGame() {
        // Shows a confirm box; only the OK button dismisses it and continues to cancelGame.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                cancelGame();
            }
        };
        DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, App.getInstance().getString(R.string.str_cancel_game), null, null, null, okListener, null);

    }

    private void cancelGame() {
        // Creates the waiting dialog on first use and shows it again on later calls; the callbacks
        // below dismiss it.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        final GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        // Cancels by the loaded game's id; on failure a connection error alert is shown and the
        // screen is left unchanged.
        api.cancelGame(token, game.getId(), new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
            }

            @Override
            public void success(Response responseIndexGame, Response response) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                //移除融云群组会话
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus
                        .CONNECTED)) {
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                }
                // Refetches the game so the state label shows the cancelled state, then notifies
                // other subscribers. This class's event switch has no CANCELGAME case, so the
                // event does not refresh this screen a second time.
                changeUI();
                EventBus.getDefault().post(GameDetailEvent.CANCELGAME);
            }
        });

    }

    //确认退出该局
    private void handleQuitGame() {
        // OK dismisses the confirm dialog and then calls quitGame; both dialog variants below
        // share this listener.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                quitGame();
            }
        };

        //已支付
        if (game.getPayState() == 2) {
            Intent intent = new Intent();
            DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("继续退出", intent);
            DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("我再想想", intent);

            DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, "请注意！", "退出前请联络发起人协商退款事宜，所有款项将打至发起人钱包", leftArrayDialogItem, rightArrayDialogItem, okListener, new DidaDialogUtils.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    // The second button only closes the warning and does not quit.
                    dialog.dismiss();
                }
            });
        } else {
            // 未支付
            DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, App.getInstance().getString(R.string.str_quit_game), "", null, null, okListener, null);
        }
    }

    // 退出球局
    private void quitGame() {
        // Stops the service first, before the quit request is sent.
        if (mIntent != null) {
            stopService(mIntent);
        }
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        RequestEmpty empty = new RequestEmpty();
        long userId = DidaLoginUtils.getCurrentID(App.getInstance().getContext());
        final GameApiService api = RestClient.getGameApiService();
        // Sends the current user id read from login storage together with gameId and the fixed
        // arguments 1 and 0L.
        api.quitGame(token, empty, gameId, userId, 1, 0L, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                //移除融云群组会话
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus
                        .CONNECTED)) {
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                }
                // Other subscribers get QUITGAME before the local refresh; this class's own event
                // switch does not handle QUITGAME.
                EventBus.getDefault().post(GameDetailEvent.QUITGAME);
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                changeUI();
            }

            @Override
            public void failure(RetrofitError error) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
            }
        });
    }

    /**
     * 设置背景半透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's window attributes; 0.5 dims the screen and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void handleJoinGame() {
        // OK dismisses the dialog and then calls joinGame.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                joinGame();
            }
        };
        DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, App.getInstance().getString(R.string.str_join_game), null, null, null, okListener, null);
    }

    // 加入球局
    private void joinGame() {

        // joinGame is also reached from the READYJOINGAME event, not only from the confirm dialog.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        Contact contact = CacheFacade.getCurrentUserInfo(App
                .getInstance().getContext());
        // The join request carries the cached contact's phone, or an empty string when no contact
        // is cached.
        String phone = "";
        if (contact != null) {
            phone = contact.getPhone();
        }

        RequestParticipant requestParticipant = new RequestParticipant();
        requestParticipant.setPhone(phone);
        final GameApiService api = RestClient.getGameApiService();
        api.joinGame(token, requestParticipant, gameId, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure the group conversation "act" plus gameId is also removed, while the
                // IM client is connected, and then a connection error is shown.
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                //移除融云群组会话
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus
                        .CONNECTED)) {
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                }
                DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
            }

            @Override
            public void success(Response responseIndexGame, Response response) {
                // Since this activity is registered on the EventBus, the posted JOINGAME also
                // reaches its own onEventMainThread, which calls changeUI; the changeUI call below
                // sends a second details request.
                EventBus.getDefault().post(GameDetailEvent.JOINGAME);
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                changeUI();
            }
        });
    }

    // 该局聊天
    private void gameChat() {
        // Requires an IM instance and a real game id. The server call joinGroup runs first, and
        // only on success is the group chat "act" plus gameId opened, titled with the game name.
        // Failure is ignored.
        if (RongIM.getInstance() != null && -1 != gameId) {
            GameApiService apiService = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken(App.getInstance()
                    .getContext());
            RequestEmpty request = new RequestEmpty();

            apiService.joinGroup(token, request, gameId, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String conversationName = game.getName();
                    if (GameListDetailsActivity.this != null && -1 != gameId) {
                        RongIM.getInstance().startGroupChat(GameListDetailsActivity.this, "act" + gameId, conversationName);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Loads the game's members and fills up to four avatar slots, plus the creator's avatar when
     * the creator is among them; the arguments 1 and 1000 are passed unchanged.
     */
    private void getMemberLocation() {
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        api.getMemberLocation(token, gameId, 1, 1000, new Callback<ResponseGetMemberLocation>() {

            @Override
            public void failure(RetrofitError error) {
            }

            @Override
            public void success(ResponseGetMemberLocation responseMemberLocation, Response response) {
                if (responseMemberLocation != null) {
                    gameMemberList = responseMemberLocation.getItems();
                    // An empty list leaves every slot untouched. The count is capped at four:
                    // seven members fill slots one to four, and two members fill slots one and
                    // two, leaving the rest as the layout had them.
                    if (gameMemberList.size() > 0) {
                        int size = 4;
                        if (gameMemberList.size() > 4) {
                            size = 4;
                        } else {
                            size = gameMemberList.size();
                        }
                        long createId = game.getCreator();
                        for (int i = 0; i < size; i++) {
                            MemberLocation memberLocation = gameMemberList
                                    .get(i);
                            String pictureUrl = memberLocation.getPictureUrl();
                            // The creator's picture is set only when the creator is among the
                            // first four entries.
                            if (createId == memberLocation.getId()) {
                                setView(createPictureSimpleView, pictureUrl);
                            }
                            // Maps each list index to its avatar view; the cap above keeps i below
                            // 4.
                            switch (i) {
                                case 0:
                                    setView(pictureSimpleView1, pictureUrl);
                                    break;
                                case 1:
                                    setView(pictureSimpleView2, pictureUrl);
                                    break;
                                case 2:
                                    setView(pictureSimpleView3, pictureUrl);
                                    break;
                                case 3:
                                    setView(pictureSimpleView4, pictureUrl);
                                    break;
                                case 4:
                                    setView(pictureSimpleView5, pictureUrl);
                                    break;

                                default:
                                    break;
                            }

                        }
                    }
                }
            }
        });

    }

    /**
     * Loads the picture through the app's Fresco ImageLoader as a portrait and makes the view
     * visible, since empty slots can start hidden.
     */
    private void setView(SimpleDraweeView simpleDraweeView, String pictureUrl) {
        ImageLoader.getInstance().displayPortrait(simpleDraweeView, pictureUrl);
        simpleDraweeView.setVisibility(View.VISIBLE);
    }

    // 点击支付
    private void handlePay(int payType) {
        // Builds one Order from the loaded game: order number from the internal number, price from
        // onlinePay turned into a string, detail from the date label and subject from the game
        // name. It then sends the order to the chosen pay route.
        Order payOrder = new Order();
        payOrder.setOrderNo(game.getInternalNo());

        String realDiscount = game.getOnlinePay() + "";

        payOrder.setPrice(realDiscount);
        payOrder.setDetail(DidaTextUtils.getGameCustomDateLabel(game.getBeginDate(), game.getBeginTime(), game.getEndTime()));
        payOrder.setSubject("火星篮球-" + game.getName());
        // 15 minutes matches KICK_WITH_NO_PAY, since 900000 ms equals 15 × 60 × 1000.
        payOrder.setTimeoutMinutes(15);
        payOrder.setOrderType(1002);
        // 0 means wallet, 1 Alipay and 2 WeChat, as set up by the pay chooser in onClick; any
        // other value does nothing.
        switch (payType) {
            case 0:
                handleWalletPay(payOrder);
                break;
            case 1:
                handleAlipayPay(payOrder);
                break;
            case 2:
                handleWechatPay(payOrder);
                break;
            default:
                break;
        }
    }

    /**
     * 钱包支付
     *
     * @param payOrder 支付对象
     */
    private void handleWalletPay(final Order payOrder) {
        // Checks the wallet before asking for the password. With a settled balance of 25.0 and a
        // price of "30", 25.0 < 30.0, so the insufficient-balance alert is shown. With enough
        // balance, the password dialog opens only if a withdraw password is set; otherwise the
        // user is told to set one. A null response or item and a request failure produce no
        // feedback.
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken(App.getInstance().getContext()));

        apiService.getWalletAmount(new Callback<ResponseGetWalletAmount>() {
            @Override
            public void success(ResponseGetWalletAmount responseGetWalletAmount, Response response) {
                if (responseGetWalletAmount != null) {
                    WalletAmount walletAmount = responseGetWalletAmount.getItem();
                    if (walletAmount != null) {
                        if (walletAmount.getSettledBalance() < Double.valueOf(payOrder.getPrice())) {
                            //余额不足
                            DidaDialogUtils.showAlert(GameListDetailsActivity.this, R.string.msg_pay_by_wallet_error);
                        } else {
                            if (walletAmount.isWithdrawPassSet()) {
                                showInputPassword(payOrder);
                            } else {
                                DidaDialogUtils.showAlertWithConfirm(GameListDetailsActivity.this, "请先设置支付密码");
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Handles WeChat Pay
     *
     * @param payOrder 支付对象
     */
    private void handleWechatPay(final Order payOrder) {
        // Shows the shared waiting dialog, asks the server for prepay parameters for gameId,
        // attaches them to the order and hands the order to PayManager. PayResultEvent, handled at
        // the end of the class, triggers a refresh when it is posted.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        GameApiService apiService = RestClient.getGameApiService();

        RequestEmpty requestEmpty = new RequestEmpty();
        apiService.getPrepayId(token, requestEmpty, gameId, new Callback<ResponseGetPrepayId>() {
            @Override
            public void success(ResponseGetPrepayId responseGetPrepayId, Response response) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }

                // The response item is used without a null check, so a success response must carry
                // it.
                payOrder.setPrepayParameters(responseGetPrepayId.getItem());

                PayManager.getInstance().payByWeChat(GameListDetailsActivity.this, payOrder);
            }

            @Override
            public void failure(RetrofitError error) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
            }
        });

    }

    /**
     * 支付宝支付
     *
     * @param payOrder 支付对象
     */
    private void handleAlipayPay(final Order payOrder) {
        // PayManager reports the Alipay result through this callback. Only SUCCESS refreshes the
        // screen; the processing, failed, cancelled and network error results just show an alert.
        PayManager.getInstance().payByAlipay(this, payOrder,
                new PayCallback() {
                    @Override
                    public void onPayCompleted(PayResult payResult) {
                        switch (payResult.getPayResultStatus()) {
                            case SUCCESS:
                                DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付成功");
                                changeUI();

                                break;
                            case PROCESSING:
                                DidaDialogUtils.showAlert(GameListDetailsActivity.this, "正在处理");
                                break;
                            case FAILED:
                                DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付失败");
                                break;
                            case CANCELED:
                                DidaDialogUtils.showAlert(GameListDetailsActivity.this, "已取消");
                                break;
                            case NETWORK_ERROR:
                                DidaDialogUtils.showAlert(GameListDetailsActivity.this,
                                        "网络不可用，请检查网络设置");
                                break;
                        }
                    }
                });
    }

    private void showInputPassword(final Order payOrder) {
        // A translucent dialog without a title bar. It is not cancelable, so back and outside taps
        // do nothing, and only the two buttons close it.
        final Dialog dialog = new Dialog(GameListDetailsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.setCancelable(false);
        // Shows the keyboard right away and resizes the dialog so the input stays above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.et_password);
        final TextView tvOk = (TextView) dialog.findViewById(R.id.tvOkBtn);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancelBtn);
        // The prompt text is the string resource formatted with the order price.
        tvContent.setText(App.getInstance().getResources().getString(R.string.str_pay_wallet_amount, payOrder.getPrice()));
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog closes before the checks run, so an invalid password means starting
                // again from the pay button.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (TextUtils.isEmpty(etPassword.getText())) {
                    DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付密码不能为空");
                } else {
                    String password = etPassword.getText().toString();

                    // Accepts 6 to 16 characters inclusive; 5 characters is rejected and 6 is
                    // accepted.
                    if (password.length() < 6 || password.length() > 16) {
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "请输入正确的支付密码");
                    } else {
                        paybyWallet(password, payOrder);
                    }
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    //钱包支付接口
    private void paybyWallet(String password, Order payOrder) {

        // Only the SHA digest from DidaSecurityUtils.encryptSha goes into the request; the typed
        // password is not sent.
        String paymentSign = DidaSecurityUtils.encryptSha(password);

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken(App.getInstance().getContext()));

        RequestPaybyWallet requestPaybyWallet = new RequestPaybyWallet();

        requestPaybyWallet.setPassword(paymentSign);

        // Pays by gameId with the hashed password. Success shows an alert and refreshes the
        // screen; failure shows a connection error.
        apiService.payGameByWallet(gameId, requestPaybyWallet, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }

                DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付成功");
                changeUI();
            }

            @Override
            public void failure(RetrofitError error) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not update views after the activity is
        // gone; the EventBus registration made in onCreate is undone here as well.
        mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mIntent != null) {
            stopService(mIntent);
        }
    }

    /**
     * Central refresh: shows its own waiting dialog, fetches the game by gameId and re-renders. It
     * is called from onCreate, after every successful action, on events and when the countdown
     * reaches zero.
     */
    private void changeUI() {
        if (waitindDlg == null) {
            waitindDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitindDlg.isShowing()) {
            waitindDlg.show();
        }

        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        api.getGameDetails(token, gameId,
                new Callback<ResponseGetGameDetails>() {

                    @Override
                    public void success(ResponseGetGameDetails responseIndexGame, Response resp) {
                        // game and serverTimeStamp must be stored before initDate and timer run,
                        // because both read these fields.
                        game = responseIndexGame.getItem();
                        serverTimeStamp = responseIndexGame.getServerTime();
                        if (waitindDlg != null && waitindDlg.isShowing()) {
                            waitindDlg.dismiss();
                        }
                        initDate(game);
                        // timer runs after initDate, so the countdown header it shows is not
                        // hidden again by the rendering.
                        timer();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (waitindDlg != null && waitindDlg.isShowing()) {
                            waitindDlg.dismiss();
                        }
                        // On failure game keeps its previous value; before the first success it
                        // stays null.
                        DidaDialogUtils.showConnectionErrorAlert(GameListDetailsActivity.this, error);
                    }
                });
    }

    /**
     * Works out how long a joined, unpaid player has left before being kicked and starts the
     * countdown. It also checks whether the game is on the server's current day.
     */
    private void timer() {
        // Clears any earlier countdown, so repeated refreshes never run two tick chains at once.
        mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
        if (serverTimeStamp != null && game != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_SECONDS, Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_DAY, Locale.getDefault());
            long serverTime = 0;

            //得到服务器时间
            int indexSec = serverTimeStamp.indexOf(".");
            try {
                serverTime = sdf.parse(serverTimeStamp.substring(0, indexSec)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The countdown needs all of the following: the player has joined, the game is
            // recommended or priced, it is unpaid, it is open (state 0), and the viewer is not its
            // creator.
            if (game.isJoined()) {
                // 没有复推／没有报价／已付款／球局不是创建中／是自己创建 都不计算踢人时间
                if (game.isRecommend() || game.getOnlinePay() > 0) {
                    if (2 != game.getPayState() && 0 == game.getState()) {
                        if (game.getCreator() != DidaLoginUtils.getCurrentID(App.getInstance().getContext())) {

                            //得到加入球局的时间
                            String joinTimeStamp = game.getJoinTime();
                            long joinTime = 0;
                            int indexJoin = serverTimeStamp.indexOf(".");
                            try {
                                joinTime = sdf.parse(joinTimeStamp.substring(0, indexJoin)).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Milliseconds elapsed since the player joined, measured on the server
                            // clock.
                            long tempTime = serverTime - joinTime;
                            // Example: 400000 ms elapsed leaves 500000 ms, which gives min 500000
                            // / 60000 = 8 and sec (500000 % 60000) / 1000 = 20, so the prompt
                            // shows 8 and 20.
                            if (tempTime < KICK_WITH_NO_PAY && game.getOnlinePay() > 0) {
                                String min = String.valueOf((KICK_WITH_NO_PAY - tempTime) / (60 * 1000));
                                String sec = String.valueOf(((KICK_WITH_NO_PAY - tempTime) % (60 * 1000)) / 1000);
                                payTimeTv.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle,
                                        min,
                                        sec));
                                timeHeadLayout.setVisibility(View.VISIBLE);
                                // The first tick fires one second later, carrying the minutes and
                                // seconds just shown; mHandler takes it from there.
                                Message msg = new Message();
                                TimeInfo timeInfo = new TimeInfo();
                                timeInfo.setMinute(Long.valueOf(min));
                                timeInfo.setSeconds(Long.valueOf(sec));
                                msg.obj = timeInfo;
                                msg.what = MSG_REFRESH_KICK_TIME;
                                mHandler.sendMessageDelayed(msg, 1000);
                            } else {
                                timeHeadLayout.setVisibility(View.GONE);
                                isNoPayKick = true;
                                kickNoPayPlayer();
                            }

                            // The game start is parsed from the begin date and begin time with the
                            // seconds pattern, so the begin time must include seconds; if parsing
                            // fails, it stays 0.
                            String gameStartTimeStamp = game.getBeginDate() + " " + game.getBeginTime();
                            long gameStartTime = 0;
                            try {
                                gameStartTime = sdf.parse(gameStartTimeStamp).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The server time and the game start are both reduced to day strings
                            // and compared, so the result depends only on the calendar day, not
                            // the time of day.
                            Date systemDate = new Date();
                            systemDate.setTime(serverTime);
                            String systemStartTime = sdf2.format(systemDate);

                            Date gameDate = new Date();
                            gameDate.setTime(gameStartTime);
                            String todayGameTime = sdf2.format(gameDate);
                            isTodayGame = systemStartTime.equalsIgnoreCase(todayGameTime);
                            // The push count is fetched only for games on the current day that
                            // were opened with the animation flag.
                            if (hasAnimation && isTodayGame) {
                                fetchPush();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server to remove unpaid players, but only while a loaded game is open (state 0).
     * The result only resets isNoPayKick and does not refresh the screen.
     */
    private void kickNoPayPlayer() {
        if (game != null && 0 == game.getState()) {
            GameApiService api = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken(App.getInstance().getContext());
            api.kickNoPayPlayer(token, gameId, new Callback<Response>() {

                @Override
                public void failure(RetrofitError error) {
                    isNoPayKick = false;
                }

                @Override
                public void success(Response response, Response response2) {
                    isNoPayKick = false;
                }
            });
        }
    }

    /**
     * Loads the push detail for gameId and stores its count in mPushCount; failures and a null
     * item leave the count unchanged.
     */
    private void fetchPush() {
        GameApiService apiService = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken(App.getInstance()
                .getContext());
        apiService.getPushDetail(token, gameId, true, new Callback<ResponseGetPushCount>() {

            @Override
            public void failure(RetrofitError retrofitError) {
            }

            @Override
            public void success(ResponseGetPushCount responseGetPushCount, Response response) {
                PushDetail pushDetail = responseGetPushCount.getItem();
                if (pushDetail != null) {
                    mPushCount = pushDetail.getCount();
                }
            }
        });
    }

    /**
     * Any payment result event refetches the game, so the pay button and the countdown follow the
     * new pay state.
     */
    public void onEventMainThread(PayResultEvent payResultEvent) {
        changeUI();
    }

    /**
     * READYJOINGAME stops the countdown and joins. ALREADYQUITGAME stops the countdown and
     * refreshes. JOINGAME and KICKGAME only refresh. Any other event value is ignored.
     */
    public void onEventMainThread(GameDetailEvent gameDetailEvent) {
        switch (gameDetailEvent) {
            case READYJOINGAME:    //准用户加入
                mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                joinGame();
                break;
            case ALREADYQUITGAME:   //准用户退出
                mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                changeUI();
                break;
            case JOINGAME:  //用户加入
                changeUI();
                break;
            case KICKGAME:    // 踢人
                changeUI();
                break;
        }

    }

    /**
     * what-code for the countdown tick. onDestroy, timer and the pre-join and pre-quit events remove
     * pending ticks by this code.
     */
    private static final int MSG_REFRESH_KICK_TIME = 1003;
    // 每秒刷新未支付踢人倒计时，归零后踢出未支付用户
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        // The handler is created on the main thread while the activity is built, so ticks run on
        // the main looper and can update views directly.
        @Override
        public void handleMessage(Message msg) {
            // Each tick counts down one second. For example, 8:20 becomes 8:19, and 8:00 becomes
            // 7:59. At 0:00 the header is hidden, the screen is refreshed, the kick request is
            // sent and no further tick is scheduled.
            switch (msg.what){
                case MSG_REFRESH_KICK_TIME:
                    TimeInfo timeInfo = (TimeInfo)msg.obj;
                    long minute = timeInfo.getMinute();
                    long seconds = timeInfo.getSeconds();
                    if(seconds == 0){
                        if(minute == 0){
                            timeHeadLayout.setVisibility(View.GONE);
                            isNoPayKick = true;
                            changeUI();
                            kickNoPayPlayer();
                            return;
                        }
                        minute -= 1 ;
                        seconds = 59;
                    }else{
                        seconds -= 1;
                    }
                    // The same TimeInfo object is updated and carried by the next message.
                    timeInfo.setMinute(minute);
                    timeInfo.setSeconds(seconds);
                    // A fresh Message is built because the looper recycles the delivered one once
                    // handleMessage returns.
                    Message message = new Message();
                    message.what = MSG_REFRESH_KICK_TIME;
                    message.obj = timeInfo;
                    // The prompt is redrawn with the new values; seconds are not zero-padded, so 7
                    // minutes 5 seconds renders as "7" and "5".
                    payTimeTv.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle, "" + minute, "" + seconds));
                    mHandler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
