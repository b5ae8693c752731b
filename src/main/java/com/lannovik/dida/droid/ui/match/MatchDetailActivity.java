/*
 * Shows one match. onCreate reads the match id from the intent, builds the five-tab pager, then
 * fetches the match detail. A successful fetch fills the poster and title, then chains a second
 * request for the signed-in user's registration team, which sets the sign-up bar's text,
 * background and visibility. Tab rows and pager stay in step because row clicks only move the
 * pager, while onPageSelected alone updates enabled states, selector marks and the bar. Results
 * also go into public static fields. A wallet UPDATE event, received while registered between
 * onCreate and onDestroy, repeats the whole load.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.SignUpActivity;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.bean.RegistrationTeam;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchDetail;
import com.lannovik.dida.droid.rest.model.ResponseRegistrationTeam;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;

import io.rong.eventbus.EventBus;

/**
 * @ClassName: MatchDetailActivity
 * @Description: 比赛详情界面 Activity 负责处理逻辑
 */
public class MatchDetailActivity extends DidaBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra key under which initData expects the match id as a String. If the extra is
     * absent, the id stays null and is sent to the detail request as it is.
     */
    public static String PARAM_MATCH_ID = "param_match_id";
    public static String PARAM_MATCH = "param_match";
    public static long INVALID_MATCH_ID = -1L;

    /**
     * 比赛描述
     */
    public static final int TAB_MATCH_DESCRIPTION = 0;
    /**
     * 比赛赛程
     */
    public static final int TAB_MATCH_SCHEDULE = 1;
    /**
     * 比赛结果
     */
    public static final int TAB_MATCH_RESULT = 2;
    /**
     * 记分牌
     */
    public static final int TAB_MATCH_SCOREBOARD = 3;
    /**
     * 参赛队伍
     */
    public static final int TAB_MATCH_TEAMS = 4;
    private SimpleDraweeView sdvMatchPoster;
    private RelativeLayout rlMatchDescription;
    private RelativeLayout rlMatchSchedule;
    private RelativeLayout rlMatchTeams;
    private RelativeLayout rlMatchResult;
    private RelativeLayout rlMatchScoreboard;
    /**
     * Selector marks under each tab. onPageSelected shows exactly one of them, the one for the
     * current page, and hides the other four.
     */
    private ImageView ivMatchDescriptionSelector;
    private ImageView ivMatchScheduleSelector;
    private ImageView ivMatchResultSelector;
    private ImageView ivMatchScoreboardSelector;
    private ImageView ivMatchTeamsSelector;
    private ViewPager viewPager;
    /**
     * These are static, so they hold one value for the whole class rather than one per screen.
     * initData overwrites matchId, and each detail response overwrites matchTitle and isAuthGame,
     * whichever instance opened or loaded last.
     */
    public static String matchId;
    public static String matchTitle;
    public static boolean isAuthGame;
    private TextView tvTitle;
    private RelativeLayout signUpLayout;
    private TextView signUp;
    /**
     * Team id of the first registration item, passed to SignUpActivity when the bar reads as
     * registered or unpaid. It stays 0 until a registration is found and keeps its old value if a
     * later query returns none.
     */
    private long teamId;
    /**
     * Whether the last registration query left the sign-up bar shown. Used when the description
     * tab is selected again.
     */
    private boolean signUpAvailable;
    /**
     * This screen's own match id, read from its intent in initData().
     */
    private String screenMatchId;
    /**
     * Extra keys for SignUpActivity: SIGN_UP carries 1 for an existing registration, TEAM_ID the
     * team, and MATCH the loaded detail.
     */
    public static final String SIGN_UP = "sign_up";
    public static final String MATCH = "match";
    public static final String TEAM_ID = "team_id";

    /**
     * Null until the first detail response arrives; the sign-up click passes it on as it is.
     */
    private MatchDetail match;
    /**
     * Replaced on every getMatchDetail call and dismissed by either callback of the detail
     * request.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        // initData must run before getMatchDetail, which requests screenMatchId. initView must
        // also run first, because the callbacks write to the views it looks up.
        initData();
        initView();
        getMatchDetail();
        // Registered after the first load has started, so wallet events trigger reloads only from
        // here on. Undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void getMatchDetail() {
        // The service is built with the current login token, and the same instance is reused for
        // the chained registration query.
        final MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        // Both requests switch to the main thread before their callbacks run, because those
        // callbacks touch views directly.
        service.getMatchDetail(screenMatchId)
                .compose(RxJavaHelper.<ResponseMatchDetail>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatchDetail>(this) {
                    @Override
                    public void onSuccess(ResponseMatchDetail responseMatchDetail) {
                        // The dialog is closed before the response is examined, so it goes away
                        // even when the body is null.
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        if (responseMatchDetail != null) {
                            match = responseMatchDetail.getItem();
                            ImageLoader.getInstance().display(sdvMatchPoster, match.getBackgroundPicture());
                            tvTitle.setText(match.getGameName());
                            // Published to the static fields alongside the on-screen title.
                            matchTitle = match.getGameName();
                            isAuthGame = match.isAuthGame();

                            // Asks for this user's registration in the match, using the id from
                            // the detail response rather than screenMatchId. The waiting dialog is
                            // already gone by now, and this subscriber overrides only onSuccess.
                            service.getMyRegistrationTeam("" + match.getId())
                                    .compose(RxJavaHelper.<ResponseRegistrationTeam>observeOnMainThread())
                                    .subscribe(new RxSubscriber<ResponseRegistrationTeam>(MatchDetailActivity.this) {
                                        @Override
                                        public void onSuccess(ResponseRegistrationTeam responseTeam) {
                                            // A non-empty list means the user already has a
                                            // registered team, and only the first item is read.
                                            // State 1 shows "未付款" with the normal background,
                                            // state 2 shows "已报名" with the success background, and
                                            // any other state keeps whatever text the bar had
                                            // before.
                                            if (responseTeam.getItems().size() > 0) {
                                                signUpLayout.setVisibility(View.VISIBLE);
                                                signUpAvailable = true;
                                                teamId = responseTeam.getItems().get(0).getTeamId();
                                                if (responseTeam.getItems().get(0).getState() == 1) {
                                                    signUp.setText("未付款");
                                                    signUpLayout.setBackgroundResource(R.drawable.bg_sign_up);
                                                } else if (responseTeam.getItems().get(0).getState() == 2) {
                                                    signUp.setText("已报名");
                                                    signUpLayout.setBackgroundResource(R.drawable.bg_sign_up_success);
                                                }
                                            } else if (DidaTimeUtils.dateToLong("yyyy-MM-dd", match.getRegistrationDeadline())>System.currentTimeMillis()) {
                                                // Also requires a non-zero total of fee, deposit and
                                                // insurance; for example, 0 + 0 + 0 hides the bar
                                                // even before the deadline.
                                                if (match.getRegistrationCost() + match.getDeposit() + match.getInsurance() > 0) {
                                                    // A team limit of 0 means no cap. Otherwise a free
                                                    // slot is needed: with a limit of 16, 15 teams shows
                                                    // the bar and 16 teams hides it.
                                                    if (match.getTeamLimits() == 0 || ((match.getTeamLimits() != 0) && (match.getTeamCnt() < match.getTeamLimits()))) {
                                                        // The bar's visibility is set here whatever tab is
                                                        // current. signUpAvailable keeps the outcome so that
                                                        // returning to the description tab restores it.
                                                        signUp.setVisibility(View.VISIBLE);
                                                        signUp.setText("报名");
                                                        signUpLayout.setBackgroundResource(R.drawable.bg_sign_up);
                                                        signUpLayout.setVisibility(View.VISIBLE);
                                                        signUpAvailable = true;
                                                    } else {
                                                        signUpLayout.setVisibility(View.GONE);
                                                        signUpAvailable = false;
                                                    }
                                                } else {
                                                    signUpLayout.setVisibility(View.GONE);
                                                    signUpAvailable = false;
                                                }
                                            } else {
                                                signUpLayout.setVisibility(View.GONE);
                                                signUpAvailable = false;
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Lets the base subscriber handle the error first, then closes the dialog.
                        // Nothing else is reset, so fields from an earlier load stay as they were.
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing.
            matchId = intent.getStringExtra(PARAM_MATCH_ID);
            // Copied to an instance field because matchId is static and another instance of this
            // screen may overwrite it. Reloads use this copy.
            screenMatchId = matchId;
        }
    }

    private void initView() {
        sdvMatchPoster = (SimpleDraweeView) findViewById(R.id.sdv_match_poster);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlMatchDescription = (RelativeLayout) findViewById(R.id.rl_tab_match_description);
        rlMatchSchedule = (RelativeLayout) findViewById(R.id.rl_tab_match_schedule);
        rlMatchResult = (RelativeLayout) findViewById(R.id.rl_tab_match_result);
        rlMatchTeams = (RelativeLayout) findViewById(R.id.rl_tab_match_teams);
        rlMatchScoreboard = (RelativeLayout) findViewById(R.id.rl_tab_match_scoreboard);
        ivMatchDescriptionSelector = (ImageView) findViewById(R.id.iv_match_description_selector);
        ivMatchScheduleSelector = (ImageView) findViewById(R.id.iv_match_schedule_selector);
        ivMatchResultSelector = (ImageView) findViewById(R.id.iv_match_result_selector);
        ivMatchTeamsSelector = (ImageView) findViewById(R.id.iv_match_teams_selector);
        ivMatchScoreboardSelector = (ImageView) findViewById(R.id.iv_match_scoreboard_selector);
        signUp = (TextView) findViewById(R.id.match_sign_up);
        signUpLayout = (RelativeLayout) findViewById(R.id.match_sign_up_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_match_detail);
        ivBack.setOnClickListener(this);
        rlMatchDescription.setOnClickListener(this);
        rlMatchSchedule.setOnClickListener(this);
        rlMatchResult.setOnClickListener(this);
        rlMatchTeams.setOnClickListener(this);
        rlMatchScoreboard.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
        MatchDetailFragmentAdapter adapter = new MatchDetailFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit counts pages on each side of the current one, so a value of 5 with 5 pages
        // keeps every tab's fragment alive once it has been created.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Every page change, whether from swiping or from setCurrentItem in onClick, goes through
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_tab_match_description:
                // Tab clicks only move the pager; the visual tab state follows from
                // onPageSelected.
                viewPager.setCurrentItem(TAB_MATCH_DESCRIPTION);
                break;
            case R.id.rl_tab_match_schedule:
                viewPager.setCurrentItem(TAB_MATCH_SCHEDULE);
                break;
            case R.id.rl_tab_match_result:
                viewPager.setCurrentItem(TAB_MATCH_RESULT);
                break;
            case R.id.rl_tab_match_scoreboard:
                viewPager.setCurrentItem(TAB_MATCH_SCOREBOARD);
                break;
            case R.id.rl_tab_match_teams:
                viewPager.setCurrentItem(TAB_MATCH_TEAMS);
                break;
            case R.id.match_sign_up_layout:
                // The bar's text chooses the action. "已报名" or "未付款" opens SignUpActivity for the
                // existing team with SIGN_UP 1 and teamId. "报名" opens it with only the match. Any
                // other text, such as the bar's text before the registration query answers, does
                // nothing.
                if (!signUp.getText().toString().equals("已报名") && !signUp.getText().toString().equals("未付款")) {
                    if (signUp.getText().toString().equals("报名")) {
                        Intent intent = new Intent(MatchDetailActivity.this, SignUpActivity.class);
                        intent.putExtra(MATCH, match);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MatchDetailActivity.this, SignUpActivity.class);
                    intent.putExtra(SIGN_UP, 1);
                    intent.putExtra(TEAM_ID, teamId);
                    intent.putExtra(MATCH, match);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case disables the current tab's row so clicking it again does nothing, enables the
        // other four, and shows only the current selector. The sign-up bar is visible only on the
        // description tab, and only if the last registration query allowed it.
        switch (position) {
            case TAB_MATCH_DESCRIPTION:
                rlMatchDescription.setEnabled(false);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(true);
                signUpLayout.setVisibility(signUpAvailable ? View.VISIBLE : View.GONE);

                ivMatchDescriptionSelector.setVisibility(View.VISIBLE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            case TAB_MATCH_SCHEDULE:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(false);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(true);
                signUpLayout.setVisibility(View.GONE);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.VISIBLE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            case TAB_MATCH_RESULT:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(false);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(true);
                signUpLayout.setVisibility(View.GONE);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.VISIBLE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            case TAB_MATCH_SCOREBOARD:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(false);
                signUpLayout.setVisibility(View.GONE);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.VISIBLE);
                break;
            case TAB_MATCH_TEAMS:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(false);
                rlMatchScoreboard.setEnabled(true);
                signUpLayout.setVisibility(View.GONE);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.VISIBLE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
    /**
     * The event bus calls this on the main thread. An UPDATE event reloads the detail and the
     * registration behind a new waiting dialog, so the bar reflects the latest registration state.
     */
    public void onEventMainThread(WalletEvent event) {
        switch (event) {
            case UPDATE:
                getMatchDetail();
                break;
            default:
                break;
        }
    }
}
