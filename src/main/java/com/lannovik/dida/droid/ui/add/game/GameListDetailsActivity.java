/*
 * Shows one game's details, fetched by the game id passed in the Intent, and lets the user join,
 * pay for, quit, cancel, edit, share or chat about that game. changeUI is the central refresh: it
 * requests the game from the server, stores it in the game field together with the server time,
 * and then calls initDate to fill the views and timer to start the unpaid-player countdown. Join,
 * quit, cancel and pay requests, event-bus events and the countdown's end all call changeUI again,
 * so the screen is always redrawn from a fresh server copy rather than patched locally. One
 * Handler message chain drives the per-second countdown, and it is removed before any new chain
 * starts and when the activity is destroyed.
 */
package com.lannovik.dida.droid.ui.add.game;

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
import com.lannovik.dida.droid.activity.GameMemberActivity;
import com.lannovik.dida.droid.activity.NavActivity;
import com.lannovik.dida.droid.activity.PayDescribeActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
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
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.DisplayUtil;
import com.lannovik.dida.droid.util.Logger;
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
 * Registered with EventBus for its whole life (from onCreate to onDestroy), so the game and
 * payment events handled in the two onEventMainThread methods can trigger refreshes while the
 * screen exists.
 */
public class GameListDetailsActivity extends DidaBaseActivity {
    private static final String TAG = "GameListDetailsActivity";
    /**
     * game id
     */
    public static final String PARAM_GAME_ID = "param_game_id";
    /**
     * model game
     */
    public static final String PARAM_GAME = "param_game";
    /**
     * Intent extra key; when it is true and the game starts on the server's current day, timer
     * also fetches the push count.
     */
    public static final String PARAM_HAS_ANIMATION = "param_has_animation";
    /**
     * Request code used when the creator opens TodayGameActivity to edit this game.
     */
    public static final int REQUEST_EDIT_GAME = 301;
    private static final int EDN_TIME = 5;
    private static final int START_TIME = 0;
    private static final int PAY_TIME = 1;
    private static final int MSG_REFRESH_KICK_TIME = 1003;
    private static final String DATE_FORMAT_YEAR_TO_SECONDS = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    /**
     * Length of the window for paying after joining: 1000 * 60 * 15 = 900000 ms, which is 15
     * minutes. timer compares the time since joining against this value and splits the remainder
     * into minutes and seconds.
     */
    private static final long KICK_WITH_NO_PAY = (long) 1000 * 60 * 15;
    private TextView moneyTv;
    private TextView playTimeTv;
    private TextView gymNameTv;
    private TextView beginTimeTv;
    private TextView detailsTv;
    private TextView peopleNumberTv;
    private TextView playTv;
    private TextView nameTv;
    private TextView createNameTv;
    private TextView payTimeTv;
    private TextView stateOffTv;
    private TextView addGameTv;
    private TextView exitLayoutTv;
    /**
     * Waiting dialog shared by the action requests (join, quit, cancel, WeChat prepay, wallet
     * pay); each one creates it on first use and shows it again on later uses.
     */
    private Dialog waitingDlg = null;
    /**
     * A separate waiting dialog that only changeUI uses, so a detail refresh started from an
     * action's success callback does not share its show/dismiss state with that action's dialog.
     */
    private Dialog waitindDlg = null;
    private LinearLayout addressLayout;
    private LinearLayout talkLayout;
    private LinearLayout addGameLayout;
    private LinearLayout createDetailsLayout;
    private LinearLayout stateOnLayout;
    private LinearLayout timeHeadLayout;
    private RelativeLayout peopleLayout;
    private ImageView navImage;
    private SimpleDraweeView pictureSimpleView1;
    private SimpleDraweeView pictureSimpleView2;
    private SimpleDraweeView pictureSimpleView3;
    private SimpleDraweeView pictureSimpleView4;
    private SimpleDraweeView pictureSimpleView5;
    private SimpleDraweeView createPictureSimpleView;
    private ImageView titleImage;
    private ImageView moreImage;
    private ImageView backImage;
    private ImageView addGameImage;
    private RelativeLayout rlTitle;
    /**
     * Holds the latest server copy of the game; it is null until the first getGameDetails response
     * arrives, which is why several click handlers return early when it is null.
     */
    private Game game;
    /**
     * Member list from the most recent getMemberLocation response; only its first four entries are
     * drawn as avatars.
     */
    private List<MemberLocation> gameMemberList;
    private Intent mIntent;
    /**
     * Read from the Intent in onCreate, with -1 when the extra is missing. Every server call in
     * this class uses this id rather than game.getId(), except cancelGame.
     */
    private long gameId;
    private int mPushCount;
    private int time = 840;
    /**
     * Server clock text from the last detail response; timer parses the part before the first '.'
     * so the countdown is based on server time instead of the device clock.
     */
    private String serverTimeStamp;
    private boolean hasAnimation;
    private boolean isTodayGame;
    /**
     * Set to true just before kickNoPayPlayer runs and set back to false when that request
     * finishes, whether it succeeds or fails.
     */
    private boolean isNoPayKick;
    /**
     * Runs the pay countdown on the main thread. Each MSG_REFRESH_KICK_TIME message carries a
     * TimeInfo holding the minutes and seconds still displayed. The handler takes one second off,
     * updates payTimeTv and posts the same TimeInfo again one second later, so only one chain
     * exists as long as callers remove pending messages before they start a new one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_KICK_TIME:
                    // The TimeInfo object is mutated in place and reused for the next tick, so no
                    // new object is allocated each second.
                    TimeInfo timeInfo = (TimeInfo) msg.obj;
                    long minute = timeInfo.getMinute();
                    long seconds = timeInfo.getSeconds();
                    // Borrowing works like a clock: at 12:00 the next tick shows 11:59. When both
                    // fields reach zero, the chain stops instead of reposting, the banner is
                    // hidden, the details are refreshed, and the server is asked to remove players
                    // who have not paid.
                    if (0 == seconds) {
                        if (0 == minute) {
                            timeHeadLayout.setVisibility(View.GONE);
                            isNoPayKick = true;
                            changeUI();
                            kickNoPayPlayer();
                            return;
                        }
                        --minute;
                        seconds = 59;
                    } else {
                        --seconds;
                    }

                    timeInfo.setMinute(minute);
                    timeInfo.setSeconds(seconds);
                    Message message = new Message();
                    message.what = MSG_REFRESH_KICK_TIME;
                    message.obj = timeInfo;
                    // Shows the remaining minutes and seconds as plain numbers with no zero
                    // padding, for example "11" and "59".
                    payTimeTv.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle
                            , "" + minute, "" + seconds));
                    // A one-second delay keeps the countdown roughly matched to wall time; it
                    // drifts a little if the main thread is busy.
                    mHandler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The order of setup matters here. initView must bind every view before changeUI's callback
     * writes into them, and the listeners are attached before the first response arrives, which is
     * why they guard against a null game.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 在setContentView引入之前加入 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_game_details);
        // Each new activity instance starts with no push count, no animation flag and no same-day
        // result until the Intent and the first detail response provide them.
        mPushCount = 0;
        hasAnimation = false;
        isTodayGame = false;
        if (getIntent() != null) {
            // If the extra is missing, gameId stays -1. gameChat refuses to open a chat for -1,
            // but the detail request is still sent with it.
            gameId = getIntent().getLongExtra(PARAM_GAME_ID, -1);
            hasAnimation = getIntent().getBooleanExtra(PARAM_HAS_ANIMATION, false);
        }

        initView();
        changeUI();
        onClick();
        // Registration happens last, so events posted during setup are not delivered before the
        // views exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view field from layout_game_details. None of these are null-checked later, so
     * each id must exist in that layout.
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
     * Fills the screen from one game snapshot. The action button is configured in a series of
     * checks where a later match overrides an earlier one. For example, a creator who has joined
     * and paid first gets the "paid" look and then has the text and icon replaced by the edit
     * look, though the paid background stays in place.
     */
    private void initDate(Game game) {
        // Starts an avatar request on every refresh, so the member row follows joins and quits.
        getMemberLocation();
        // Names longer than 12 characters get a fixed 240dp width so that long titles wrap instead
        // of pushing other header views aside.
        if (game.getName().length() > 12) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(GameListDetailsActivity.this, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
            nameTv.setLayoutParams(layoutParams);
        }
        nameTv.setText(game.getName());
        moneyTv.setText("¥ " + game.getOnlinePay());
        // Picks between the full-court and half-court labels depending on whether halfField equals
        // Game.FIELD_ALL.
        playTv.setText(String.valueOf(Game.FIELD_ALL == game.getHalfField() ? "全场" : "半场"));
        String duration;
        // Only the first five characters of each time are passed, for example "19:30" from
        // "19:30:00", so begin and end times must be at least five characters long or substring
        // throws.
        duration = DidaTimeUtils.endCalendarToDuration(game.getBeginDate(), game.getBeginTime().substring(0, 5), game.getEndDate(), game.getEndTime().substring(0, 5));
        if (game.getCategory() == Game.CATEGORY_LOOKING_FOR_TEMA_MEMBER) {
            titleImage.setImageResource(R.drawable.pact_people);
        } else {
            titleImage.setImageResource(R.drawable.pact);
        }
        Logger.d(TAG, game.isJoined() + "");
        Logger.d(TAG, game.getPayState() + "");
        // Non-joined users get the join button, which is hidden when the joined count equals the
        // limit. A limit of 0 means no limit, so the button stays visible in that case unless the
        // count is also 0.
        if (!game.isJoined()) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("加入球局");
            timeHeadLayout.setVisibility(View.GONE);
            addGameLayout.setBackgroundResource(R.drawable.bg_radio_group_left_checked);
            addGameImage.setImageResource(R.drawable.icon_add_game);
            if (game.getJoinedUserCnt() == game.getLimits()) {
                addGameLayout.setVisibility(View.GONE);
            }
        }
        // A joined but unpaid user sees the pay button only when online payment is above zero;
        // free games show no button in this state.
        if (game.isJoined() && game.getPayState() != Game.PAYSTATEHAVE) {
            if (game.getOnlinePay() > 0) {
                addGameLayout.setVisibility(View.VISIBLE);
                addGameTv.setText("立即支付");
                addGameImage.setImageResource(R.drawable.icon_now_pay);
            } else {
                addGameLayout.setVisibility(View.GONE);
            }
        }
        if (game.isJoined() && game.getPayState() == Game.PAYSTATEHAVE) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("已经支付");
            timeHeadLayout.setVisibility(View.GONE);
            // mIntent is only stopped when it is non-null.
            if (null != mIntent) {
                stopService(mIntent);
            }
            addGameImage.setImageResource(R.drawable.icon_paid);
            addGameLayout.setBackgroundResource(R.drawable.bg_game_payed);
        }
        // The creator check runs last, so the creator always sees the edit action no matter what
        // the join and pay states are.
        if (userIsCreate()) {
            addGameLayout.setVisibility(View.VISIBLE);
            addGameTv.setText("编辑球局");
            timeHeadLayout.setVisibility(View.GONE);
            addGameImage.setImageResource(R.drawable.icon_edit_game);
        }

        playTimeTv.setText(duration + "小时");
        // Builds the begin line as date, weekday and the begin-to-end range, the same text that
        // handlePay puts in the order detail.
        String dayofTheWeek = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
        String time = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());
        beginTimeTv.setText(game.getBeginDate() + " " + dayofTheWeek + " " + time);
        gymNameTv.setText(game.getGymName());
        String setOutMemo = game.getSummary();
        // An empty or null summary falls back to the default description string.
        if (TextUtils.isEmpty(setOutMemo)) {
            detailsTv.setText(getResources().getString(R.string.game_details_game_text));
        } else {
            detailsTv.setText(setOutMemo);
        }
        // A limit of 0 is shown as "no limit" rather than "need 0".
        if (game.getLimits() == 0) {
            peopleNumberTv.setText("已报" + game.getJoinedUserCnt() + "人／不限制人数");
        } else {
            peopleNumberTv.setText("已报" + game.getJoinedUserCnt() + "人／需" + game.getLimits() + "人");
        }
        createNameTv.setText(game.getCreatorName());

        // Only STATE_OPEN shows the normal status area. The cancelled, closed and started states
        // hide it and show a fixed message instead. Any other state value leaves both views as
        // they were.
        int state = game.getState();
        if (state == Game.STATE_CANCELLED) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已取消");
        } else if (state == Game.STATE_CLOSED) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已关闭");
        } else if (state == Game.STATE_STARTED) {
            stateOnLayout.setVisibility(View.GONE);
            stateOffTv.setVisibility(View.VISIBLE);
            stateOffTv.setText("球局已开始");
        } else if (state == Game.STATE_OPEN) {
            stateOnLayout.setVisibility(View.VISIBLE);
            stateOffTv.setVisibility(View.GONE);

        }
    }

    /**
     * Attaches every click listener once. The handlers read the game field when they are clicked,
     * so they always act on the latest refreshed game.
     */
    private void onClick() {
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more menu depends on the game's joined and creator status, so it stays
                // closed until the first detail response has loaded the game.
                if (null == game) {
                    return;
                }
                showWindow();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the gym page with the game's gym id and sports type 0.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameListDetailsActivity.this, GymDetailsActivity.class);
                intent.putExtra("param_gym_id", game.getGymId());
                intent.putExtra("param_sports_type", 0);
                startActivity(intent);
            }
        });
        // Picks the action from the same checks initDate used to label the button. Login comes
        // first, then creator (edit), then not joined (join), then joined with PAYSTATENOT (pay).
        // A joined user in any other pay state gets no action.
        addGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                    return;
                }
                // userIsCreate returns false while game is null, so non-creators reach the null
                // check below.
                if (userIsCreate()) {
                    Intent intent = new Intent(GameListDetailsActivity.this, TodayGameActivity.class);
                    intent.putExtra("param_is_edit", true);
                    intent.putExtra("param_game_instance", game);
                    startActivityForResult(intent, REQUEST_EDIT_GAME);
                } else {
                    if (null == game) {
                        return;
                    }
                    if (!game.isJoined()) {
                        handleJoinGame();
                    } else {
                        // The three pay choices map to handlePay codes 0 (wallet), 1 (Alipay) and
                        // 2 (WeChat).
                        if (game.getPayState() == Game.PAYSTATENOT) {
                            DidaDialogUtils.showPayDialog(GameListDetailsActivity.this, new DidaDialogUtils.PayCallbackListener() {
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
                        }
                    }
                }
            }
        });
        // Chat requires login; gameChat also requires a valid gameId.
        talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                } else {
                    gameChat();
                }
            }
        });
        // Navigation gets a temporary Gym holding only the name, coordinates and id taken from the
        // game, since the game itself is not a Gym.
        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.getInstance().customEvent(GameListDetailsActivity.this, "game_detail_planning");
                if (game != null) {
                    Intent intent = new Intent(GameListDetailsActivity.this, NavActivity.class);
                    Gym tmpGym = new Gym();
                    tmpGym.setName(game.getGymName());
                    tmpGym.setLatitude(game.getLatitude());
                    tmpGym.setLongitude(game.getLongitude());
                    tmpGym.setId(game.getGymId());
                    intent.putExtra("param_destination_gym", tmpGym);
                    startActivity(intent);
                }
            }
        });
        // GameMemberActivity is opened even before the game loads; in that case the Intent simply
        // has no game instance extra.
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
        // Opens the creator's contact page from the creator id.
        createDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.gotoContactDetailActivity(GameListDetailsActivity.this, game.getCreator());
            }
        });
    }

    /**
     * Returns true only when a stored User exists under the "1019" key, a game is loaded, and the
     * game's creator id equals that user's id. In every other case, including logged-out use, it
     * returns false.
     */
    private boolean userIsCreate() {
        boolean isCreate = false;
        User user;
        user = SPUtil.getObject("1019", User.class);
        if (null != user && null != game) {
            long creatorId;
            long userID;
            creatorId = game.getCreator();
            userID = user.getUserId();
            if (creatorId == userID) {
                isCreate = true;
            }
        }
        return isCreate;
    }

    /**
     * Builds a fresh popup each time it is opened. Share and pay description are always listed;
     * the exit row appears only for joined users, labelled cancel for the creator and quit for
     * others.
     */
    private void showWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_game_details_more, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.popup_game_more);
        LinearLayout shareTv = (LinearLayout) contentView.findViewById(R.id.popup_game_more_share);
        LinearLayout exitLayout = (LinearLayout) contentView.findViewById(R.id.popup_game_more_exit);
        LinearLayout payDescription = (LinearLayout) contentView.findViewById(R.id.popup_game_pay_description);
        TextView exitTv = (TextView) contentView.findViewById(R.id.popup_game_more_exit_tv);
        ImageView exitImage = (ImageView) contentView.findViewById(R.id.popup_game_more_exit_im);
        exitLayoutTv = (TextView) contentView.findViewById(R.id.popup_game_more_exit_tv);
        // Not-joined users cannot quit, so the exit row is hidden and the menu shows only share
        // and pay description.
        if (game.isJoined()) {
            if (userIsCreate()) {
                exitTv.setText("取消球局");
                exitImage.setImageResource(R.drawable.icon_game_cancel);
            } else {
                exitTv.setText("退出球局");
                exitImage.setImageResource(R.drawable.icon_game_quit);
            }
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }
        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // below sets it back to 1.
        backgroundAlpha(0.5f);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup dismiss it and are consumed, so they do not reach the content
        // behind it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 设置这个属性后，点框框外面能取消弹窗
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is dismissed before the share dialog opens so that the two windows do not
        // stack.
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.getInstance().customEvent(getApplicationContext(), "game_detail_share");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Share share = ShareUtils.getShareGame(game);
                DialogUtil.showShareDialog(GameListDetailsActivity.this, share);
            }
        });
        //更多显示item非三即二
        exitLayout.setOnClickListener(new View.OnClickListener() {
            // The popup closes first, then login is checked. The same creator test as at build
            // time decides between cancel and quit, so the choice matches the label the user saw.
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(GameListDetailsActivity.this);
                    return;
                }
                if (exitLayoutTv.getText().toString() != null) {
                    if (!userIsCreate()) {
                        handleQuitGame();
                    } else {
                        //删除
                        handleCancelGame();
                    }
                }
            }
        });
        // Opens the page that describes payment rules.
        payDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPayDescribe = new Intent(GameListDetailsActivity.this, PayDescribeActivity.class);
                startActivity(intentPayDescribe);
            }
        });
        // Restoring alpha on dismiss covers every way the popup can close: outside touch, back
        // key, or a row click.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Anchored below the title bar.
        popupWindow.showAsDropDown(rlTitle);
    }

    /**
     * Asks for confirmation first; cancelGame runs only from the OK button.
     */
    private void handleCancelGame() {
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                cancelGame();
            }
        };

        // Only the title text is given; the null arguments leave the dialog's message, buttons and
        // cancel listener to the defaults of DidaDialogUtils.
        DidaDialogUtils.showMessageBox(this,
                App.getInstance().getString(R.string.str_cancel_game), null, null, null, okListener, null);
    }

    /**
     * Cancels the game on the server and then refreshes. Unlike the other calls in this class, it
     * sends game.getId() instead of gameId, so it needs a loaded game.
     */
    private void cancelGame() {
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing())
                waitingDlg.show();
        }
        GameApiService apiService = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        // The result is handled on the main thread because the callbacks touch dialogs and views.
        apiService.cancelGame(token, game.getId())
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {

                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // The group chat for a game has the id "act" followed by the game id. It
                        // is removed locally only while RongIM is connected.
                        if (RongIM.getInstance().getCurrentConnectionStatus().
                                equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }
                        // The refresh redraws the cancelled state from the server, and the
                        // CANCELGAME event informs other screens.
                        changeUI();
                        EventBus.getDefault().post(GameDetailEvent.CANCELGAME);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the base subscriber's error handling runs and the waiting
                        // dialog is dismissed; the screen is not refreshed.
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * A user who has already paid gets a warning with two choices; the left one goes to quitGame
     * and the right one only closes the dialog. An unpaid user gets a plain confirmation.
     */
    private void handleQuitGame() {

        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                quitGame();
            }
        };
        if (game.getPayState() == Game.PAYSTATEHAVE) {
            Intent intent = new Intent();
            // Both items carry the same empty Intent; which item was chosen is known only from the
            // listener that fires.
            DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("继续退出", intent);
            DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("我再想想", intent);

            DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, "请注意！",
                    "退出前请联络发起人协商退款事宜，所有款项将打至发起人钱包",
                    leftArrayDialogItem,
                    rightArrayDialogItem,
                    okListener,
                    new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // Unpaid users see the quit prompt with an empty message.
            DidaDialogUtils.showMessageBox(GameListDetailsActivity.this,
                    App.getInstance().getString(R.string.str_quit_game), "", null, null, okListener, null);
        }
    }

    /**
     * Stops the service held in mIntent before asking the server to remove the current user from
     * the game.
     */
    private void quitGame() {
        if (null != mIntent) {
            stopService(mIntent);
        }
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing())
                waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        //请求param
        RequestEmpty requestEmpty = new RequestEmpty();

        // The user id comes from DidaLoginUtils, not from the stored User that userIsCreate reads.
        long userId = DidaLoginUtils.getCurrentID();

        GameApiService apiService = RestClient.getGameApiService();
        // Sent with gameId, the current user id and the fixed values 1 and 0L.
        apiService.quitGame(token, requestEmpty, gameId, userId, 1, 0L)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {

                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        // After a quit, the game's group conversation is removed locally when
                        // RongIM is connected, the QUITGAME event is posted, and the screen
                        // refreshes to the not-joined state.
                        if (RongIM.getInstance().getCurrentConnectionStatus().
                                equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }
                        EventBus.getDefault().post(GameDetailEvent.QUITGAME);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        changeUI();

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
     * Changes the whole activity window's alpha; showWindow uses 0.5 while the popup is open and 1
     * to restore.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 加入球局
     */
    private void handleJoinGame() {

        // OK dismisses the confirmation and then joins. The READYJOINGAME event skips this dialog
        // and calls joinGame directly.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                joinGame();
            }
        };

        // Uses the shared join prompt string with default buttons.
        DidaDialogUtils.showMessageBox(GameListDetailsActivity.this, App.getInstance().getString(R.string.str_join_game), null, null, null, okListener, null);
    }

    /**
     * Joins the current user with their contact phone, or an empty phone if no contact is stored,
     * then posts JOINGAME and refreshes so that the pay button and countdown appear.
     */
    private void joinGame() {
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing())
                waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        // A missing contact is allowed; the request is then sent with "" as the phone number.
        Contact contact = DidaLoginUtils.getContact();
        String phone = "";
        if (null != contact) {
            phone = contact.getPhone();
        }
        //请求param
        RequestParticipant requestParticipant = new RequestParticipant();
        requestParticipant.setPhone(phone);

        GameApiService apiService = RestClient.getGameApiService();
        apiService.joinGame(token, requestParticipant, gameId)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        EventBus.getDefault().post(GameDetailEvent.JOINGAME);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        changeUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // On a join error, the group conversation "act" plus the game id is
                        // removed locally if RongIM is connected.
                        if (RongIM.getInstance().getCurrentConnectionStatus().
                                equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "act" + gameId);
                        }
                    }
                });
    }

    /**
     * 我要聊
     */
    private void gameChat() {
        // Skips the request when RongIM has no instance or the id is the -1 default. Otherwise it
        // joins the game's server-side group first, so the chat opened afterwards belongs to a
        // group that includes the user.
        if (null != RongIM.getInstance() && -1 != gameId) {
            GameApiService apiService = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken();
            RequestEmpty requestEmpty = new RequestEmpty();
            apiService.joinGroup(token, requestEmpty, gameId)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            // The chat title is the game name, so game must be loaded by the time
                            // this callback runs.
                            String conversation_name = game.getName();
                            if (null != GameListDetailsActivity.this && -1 != gameId) {
                                RongIM.getInstance().startGroupChat(GameListDetailsActivity.this, "act" + gameId, conversation_name);
                            }
                        }
                    });
        }
    }

    /**
     * 获取参与成员的位置信息,显示成员头像
     */
    private void getMemberLocation() {
        // Requests page 1 with a page size of 1000, which loads the whole member list in one call
        // for these avatars.
        GameApiService gameApiService = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        gameApiService.getMemberLocation(token, gameId, 1, 1000)
                .compose(RxJavaHelper.<ResponseGetMemberLocation>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetMemberLocation>(this) {
                    @Override
                    public void onSuccess(ResponseGetMemberLocation responseMemberLocation) {
                        // size is capped at 4. With 7 members, the loop fills slots 1 to 4; with 2
                        // members, only slots 1 and 2 are filled and the others are left as they
                        // were.
                        int size = 4;
                        if (responseMemberLocation != null) {
                            gameMemberList = responseMemberLocation.getItems();
                            if (gameMemberList.size() > 0) {
                                if (gameMemberList.size() <= 4) {
                                    size = gameMemberList.size();
                                }
                                // The creator's picture goes into the creator avatar only if the
                                // creator is among the first four entries in the list.
                                long createId = game.getCreator();
                                for (int i = 0; i < size; i++) {
                                    MemberLocation memberLocation = gameMemberList.get(i);
                                    String pictureUrl = memberLocation.getPictureUrl();
                                    if (createId == memberLocation.getId()) {
                                        setView(createPictureSimpleView, pictureUrl);
                                    }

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
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads a portrait URL into the view through the app's ImageLoader and then makes the view
     * visible, so slots that receive no URL keep the visibility the layout gave them.
     */
    private void setView(SimpleDraweeView simpleDraweeView, String pictureUrl) {
        ImageLoader.getInstance().displayPortrait(simpleDraweeView, pictureUrl);
        simpleDraweeView.setVisibility(View.VISIBLE);
    }

    // 发起支付, payType 0-余额支付， 1-支付宝支付 2-微信支付
    private void handlePay(int payType) {
        // Builds the order from the game: its internal number, online price as text, the same date
        // and time detail shown on screen, and a subject made of a fixed prefix and the game name.
        // The 15-minute order timeout matches KICK_WITH_NO_PAY. An unknown payType creates the
        // order but does nothing with it.
        Order payOrder = new Order();
        payOrder.setOrderNo(game.getInternalNo());
        // The price is stored as a string; handleWalletPay parses it back with Double.valueOf to
        // compare it with the balance.
        String realDiscount = "" + game.getOnlinePay();
        payOrder.setPrice(realDiscount);
        String dayofTheWeek = DidaTimeUtils.getDayOfWeek(game.getBeginDate());
        String time = DidaTimeUtils.getBeginToEndTime(game.getBeginTime(), game.getEndTime());
        payOrder.setDetail(game.getBeginDate() + " " + dayofTheWeek + " " + time);
        payOrder.setSubject("火星篮球" + "-" + game.getName());
        payOrder.setTimeoutMinutes(15);
        payOrder.setOrderType(1002);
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
        }
    }

    /**
     * Checks the wallet before asking for a password. If the settled balance is below the price,
     * an error is shown; otherwise a password dialog opens if a withdraw password has been set, or
     * the user is told to set one first. A null response or item does nothing.
     */
    private void handleWalletPay(final Order order) {
        String token = DidaLoginUtils.getToken();
        WalletApiService apiService = RestClient.getWalletApiService(token);
        apiService.getWalletAmount()
                .compose(RxJavaHelper.<ResponseGetWalletAmount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetWalletAmount>(this) {
                    @Override
                    public void onSuccess(ResponseGetWalletAmount responseGetWalletAmount) {
                        if (responseGetWalletAmount != null) {
                            WalletAmount walletAmount = responseGetWalletAmount.getItem();
                            if (walletAmount != null) {
                                // A balance of 30.0 against a price of "35.0" fails this check,
                                // while a balance exactly equal to the price passes.
                                if (walletAmount.getSettledBalance() < Double.valueOf(order.getPrice())) {
                                    DidaDialogUtils.showAlert(GameListDetailsActivity.this, R.string.msg_pay_by_wallet_error);
                                    return;
                                }

                                if (walletAmount.isWithdrawPassSet()) {
                                    // 展示密码输入框
                                    showInputPassword(order);
                                } else {
                                    DidaDialogUtils.showAlertWithConfirm(GameListDetailsActivity.this, "请先设置支付密码");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * WeChat needs prepay parameters from the server before PayManager can launch the payment. The
     * outcome is not handled here; a PayResultEvent on the bus triggers changeUI.
     */
    private void handleWechatPay(final Order order) {
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing())
                waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        GameApiService apiService = RestClient.getGameApiService();
        RequestEmpty requestEmpty = new RequestEmpty();
        apiService.getPrepayId(token, requestEmpty, gameId)
                .compose(RxJavaHelper.<ResponseGetPrepayId>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPrepayId>(this) {

                    @Override
                    public void onSuccess(ResponseGetPrepayId responseGetPrepayId) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // The prepay item is attached to the same order built by handlePay, and
                        // then the WeChat flow starts.
                        order.setPrepayParameters(responseGetPrepayId.getItem());
                        PayManager.getInstance().payByWeChat(GameListDetailsActivity.this, order);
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
     * Alipay reports back through this callback. Only SUCCESS refreshes the screen; processing,
     * failed, cancelled and network-error results each show a message and change nothing.
     */
    private void handleAlipayPay(final Order order) {
        PayManager.getInstance().payByAlipay(this, order, new PayCallback() {
            @Override
            public void onPayCompleted(PayResult result) {
                switch (result.getPayResultStatus()) {
                    case SUCCESS:
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付成功");
                        changeUI();
                        break;
                    case PROCESSING:
                        // 展示支付宝是否支付中
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "正在处理");
                        break;
                    case FAILED:
                        // 支付失败
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付失败");
                        break;
                    case CANCELED:
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "已取消");
                        break;
                    case NETWORK_ERROR:
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "网络不可用，请检查网络设置");
                        break;
                }
            }
        });
    }

    /**
     * A full-screen translucent dialog asks for the wallet pay password. It cannot be dismissed
     * with back or an outside tap; only OK or Cancel closes it.
     */
    private void showInputPassword(final Order order) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.setCancelable(false);
        // Opens the keyboard immediately and resizes the dialog so that the input stays above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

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
                // The dialog is closed before validation, so an empty or wrong-length password
                // shows an alert and the user must start payment again.
                if (TextUtils.isEmpty(etPassword.getText())) {
                    DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付密码不能为空");
                } else {
                    String password = etPassword.getText().toString();
                    // Accepts 6 to 16 characters inclusive; for example, "12345" is rejected and
                    // "123456" is sent.
                    if (password.length() < 6 || password.length() > 16) {
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "请输入正确的支付密码");
                    } else {
                        paybyWallet(password, order);
                    }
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

    private void paybyWallet(String password, final Order order) {
        // Only the SHA hash from DidaSecurityUtils is placed in the request; the plain password
        // stays local.
        String encryptedPassword = DidaSecurityUtils.encryptSha(password);

        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing())
                waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        WalletApiService apiService = RestClient.getWalletApiService(token);
        RequestPaybyWallet requestPaybyWallet = new RequestPaybyWallet();
        requestPaybyWallet.setPassword(encryptedPassword);
        // The wallet service is built with the token, so this call passes only gameId and the
        // hashed password.
        apiService.payGameByWallet(gameId, requestPaybyWallet)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(GameListDetailsActivity.this, "支付成功");
                        // Refreshes so that the button changes to the paid state and timer stops
                        // the countdown for this now-paid game.
                        changeUI();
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
    protected void onDestroy() {
        // Removing pending ticks stops the countdown chain from touching views after the activity
        // is destroyed.
        mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // stopService runs only if mIntent is non-null, after the base onDestroy.
        if (null != mIntent) {
            stopService(mIntent);
        }
    }

    /**
     * Fetches the game by gameId and then runs initDate and timer in that order: initDate needs
     * the new game, and timer needs both the game and serverTimeStamp set just before it. On error
     * the old game and views remain.
     */
    private void changeUI() {
        // Same reuse pattern as waitingDlg: create once, then show again only if it is hidden.
        if (null == waitindDlg) {
            waitindDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitindDlg.isShowing())
                waitindDlg.show();
        }
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getGameDetails(token, gameId)
                .compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGameDetails>(this) {
                    @Override
                    public void onSuccess(ResponseGetGameDetails responseGetGameDetails) {
                        // Replaces the whole game object, so any state a listener read earlier is
                        // superseded by this response.
                        game = responseGetGameDetails.getItem();
                        serverTimeStamp = responseGetGameDetails.getServerTime();
                        if (null != waitindDlg && waitindDlg.isShowing()) {
                            waitindDlg.dismiss();
                        }

                        initDate(game);
                        timer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitindDlg && waitindDlg.isShowing()) {
                            waitindDlg.dismiss();
                        }
                    }
                });

    }

    /**
     * Computes the pay countdown from server time. It applies only to a non-creator who has joined
     * an open game that is unpaid and is either recommended or has an online price. Within 15
     * minutes of joining it starts the per-second ticks; otherwise it asks the server to kick
     * unpaid players.
     */
    private void timer() {
        // Clears any running chain first, so repeated refreshes never leave two countdowns ticking
        // at the same time.
        mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
        if (null != serverTimeStamp && null != game) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_SECONDS, Locale.getDefault());
            SimpleDateFormat todayDateFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_TO_DAY, Locale.getDefault());
            // The server time must contain a '.'; indexOf returns -1 otherwise, and substring(0,
            // -1) throws. If parsing fails, serverTime stays 0.
            int endIndex = serverTimeStamp.indexOf(".");
            long serverTime = 0;

            try {
                serverTime =
                        simpleDateFormat.parse(serverTimeStamp.substring(0, endIndex)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The creator is compared with DidaLoginUtils.getCurrentID here, whereas initDate uses
            // userIsCreate.
            if (game.isJoined() && (game.isRecommend() || game.getOnlinePay() > 0)
                    && Game.PAYSTATEHAVE != game.getPayState() &&
                    game.getState() == Game.STATE_OPEN && game.getCreator() != DidaLoginUtils.getCurrentID()) {
                String joinTimeStamp = game.getJoinTime();
                // The join time is cut at the position of the '.' in the server time, so both
                // strings must share the same layout up to that point.
                int index = serverTimeStamp.indexOf(".");
                long joinTime = 0;
                try {
                    joinTime =
                            simpleDateFormat.parse(joinTimeStamp.substring(0, index)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Example: joined 125000 ms before server time gives 900000 - 125000 = 775000 ms
                // left, which is 775000 / 60000 = 12 minutes and 775000 % 60000 / 1000 = 55
                // seconds, shown as 12:55.
                long duration = serverTime - joinTime;
                // A recommended game with an online price of 0 fails this test and goes straight
                // to the kick branch, as does any joiner past 15 minutes.
                if (duration < KICK_WITH_NO_PAY && game.getOnlinePay() > 0) {
                    String minute = String.valueOf((KICK_WITH_NO_PAY - duration) / 60000);
                    String seconds = String.valueOf((KICK_WITH_NO_PAY - duration) % 60000 / 1000);
                    payTimeTv.setText(App.getInstance().getResources().getString(R.string.str_kick_player_prompt_middle
                            , minute, seconds));
                    timeHeadLayout.setVisibility(View.VISIBLE);
                    // The first tick is posted one second from now; it displays 12:54 if the text
                    // above showed 12:55.
                    Message message = new Message();
                    TimeInfo info = new TimeInfo();
                    info.setMinute(Long.valueOf(minute));
                    info.setSeconds(Long.valueOf(seconds));
                    message.obj = info;
                    message.what = MSG_REFRESH_KICK_TIME;
                    mHandler.sendMessageDelayed(message, 1000);
                } else {
                    // The banner is hidden and the server kick request is sent right away, with no
                    // countdown.
                    timeHeadLayout.setVisibility(View.GONE);
                    isNoPayKick = true;
                    kickNoPayPlayer();
                }

                // Begin date and time are joined and parsed with seconds, so the begin time must
                // include seconds; if parsing fails, gameBeginTime stays 0.
                String gameBeginTimeStamp = game.getBeginDate() + " " + game.getBeginTime();
                long gameBeginTime = 0;
                try {
                    gameBeginTime =
                            simpleDateFormat.parse(gameBeginTimeStamp).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Formats both instants as yyyy-MM-dd in the default locale and compares the
                // strings to decide whether the game starts on the server's current day.
                Date date = new Date();
                date.setTime(serverTime);
                String systemTime = todayDateFormat.format(date);
                date.setTime(gameBeginTime);
                String beginTime = todayDateFormat.format(date);
                isTodayGame = systemTime.equalsIgnoreCase(beginTime);
                // The push count is fetched only when the caller asked for animation and the game
                // is on the same day.
                if (hasAnimation && isTodayGame) {
                    fetchPush();
                }
            }
        }
    }


    /**
     * Asks the server to remove unpaid players; it only does so while the loaded game is still
     * open. Both outcomes clear isNoPayKick.
     */
    private void kickNoPayPlayer() {
        if (game != null && game.getState() == Game.STATE_OPEN) {
            GameApiService api = RestClient.getGameApiService();
            String token = DidaLoginUtils.getToken();
            api.kickNoPayPlayer(token, gameId)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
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
     * Reads the game's push detail and stores its count in mPushCount. A null item leaves the
     * previous count unchanged.
     */
    private void fetchPush() {
        GameApiService api = RestClient.getGameApiService();
        final String token = DidaLoginUtils.getToken();
        api.getPushDetail(token, gameId, true)
                .compose(RxJavaHelper.<ResponseGetPushCount>observeOnMainThread())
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
     * Any payment result event triggers a full refresh, which picks up the new pay state from the
     * server.
     */
    public void onEventMainThread(PayResultEvent event) {
        changeUI();
    }

    /**
     * Handles game events posted on the bus, including JOINGAME, which joinGame in this class
     * posts itself.
     */
    public void onEventMainThread(GameDetailEvent event) {
        switch (event) {
            // Stops the countdown and joins at once, skipping the confirmation dialog that
            // handleJoinGame shows.
            case READYJOINGAME:
                mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                joinGame();
                break;
            // Stops the countdown before refreshing, since the user has already left the game.
            case ALREADYQUITGAME:
                mHandler.removeMessages(MSG_REFRESH_KICK_TIME);
                changeUI();
                break;
            case JOINGAME:
                changeUI();
                break;
            case KICKGAME:
                changeUI();
                break;
        }
    }

    /**
     * Every result is forwarded to the QQ and Weibo managers before the base class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
