/*
 * Shows one match in detail: a poster and name from a detail request, five tab pages in a view
 * pager, and a sign-up button whose label and action depend on the user's registration for the
 * match. getMatchDetail chains two requests. It fetches the detail first and then, for that match
 * id, the user's registration team, which decides the sign-up state. onClick reads the button
 * label set there back to decide how SignUpActivity is started, so the label strings in both
 * places must stay identical. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy. A WalletEvent of type UPDATE reruns getMatchDetail to refresh the
 * sign-up state.
 */
package com.lannovik.dida.droid.activity;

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
import com.lannovik.dida.droid.adapter.MatchDetailFragmentAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchDetail;
import com.lannovik.dida.droid.rest.model.ResponseRegistrationTeam;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchDetailActivity extends DidaBaseActivity implements View.OnClickListener,  ViewPager.OnPageChangeListener {
    /**
     * Page indices in the view pager. onClick maps each tab view to one of these, and
     * onPageSelected maps each one back to its tab's look.
     */
    public static final int TAB_MATCH_DESCRIPTION = 0;
    public static final int TAB_MATCH_SCHEDULE = 1;
    public static final int TAB_MATCH_RESULT = 2;
    public static final int TAB_MATCH_SCOREBOARD = 3;
    public static final int TAB_MATCH_TEAMS = 4;

    /**
     * Extra keys used when starting SignUpActivity.
     */
    public static final String MATCH = "match";
    public static final String SIGN_UP = "sign_up";
    public static final String TEAM_ID = "team_id";

    /**
     * Static, so every instance shares it; initData copies it into detailMatchId for this screen's
     * own requests.
     */
    public static String matchId;

    private String detailMatchId;

    public static String PARAM_MATCH_ID = "param_match_id";
    public static String PARAM_MATCH = "param_match";
    public static long INVALID_MATCH_ID = -1;

    private ImageView ivBack;
    private RelativeLayout rlTitle;
    private ViewPager viewPager;

    private RelativeLayout rlMatchDescription;
    private RelativeLayout rlMatchSchedule;
    private RelativeLayout rlMatchResult;
    private RelativeLayout rlMatchTeams;
    private RelativeLayout rlMatchScoreboard;
    private ImageView ivMatchDescriptionSelector;
    private ImageView ivMatchScheduleSelector;
    private ImageView ivMatchResultSelector;
    private ImageView ivMatchTeamsSelector;
    private ImageView ivMatchScoreboardSelector;
    private RelativeLayout signUpLayout;
    private TextView signUp;
    private TextView tvTitle;
    private MatchDetailFragmentAdapter adapter;

    private SimpleDraweeView sdvMatchPoster;

    private MatchDetail match;

    /**
     * Team id from the first registration item, passed to SignUpActivity together with the SIGN_UP
     * extra.
     */
    private long teamId;

    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        // The views must exist before getMatchDetail starts, because its callbacks write to
        // tvTitle, sdvMatchPoster and the sign-up views. initData runs first because the request
        // needs detailMatchId.
        initData();
        initView();
        getMatchDetail();
        EventBus.getDefault().register(this);
    }

    private void getMatchDetail() {
        final MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken(this));
        // A new waiting dialog is shown on every call, including reloads triggered by a
        // WalletEvent.
        waitingDlg = DidaDialogUtils.showWaitingDialog(MatchDetailActivity.this);
        apiService.getMatchDetail(detailMatchId, new Callback<ResponseMatchDetail>() {
            @Override
            public void success(ResponseMatchDetail responseMatchDetail, Response response) {
                if(waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                // The registration lookup starts only after the detail has arrived, because it
                // needs the match id and the match fields that the no-registration branch reads.
                if (responseMatchDetail != null) {
                    match = responseMatchDetail.getItem();

                    ImageLoader.getInstance().display(sdvMatchPoster, match.getBackgroundPicture());
                    tvTitle.setText(match.getGameName());

                    // The numeric match id is turned into a string by concatenating it with an
                    // empty string.
                    apiService.getMyRegistrationTeam(match.getId()+"", new Callback<ResponseRegistrationTeam>() {
                        @Override
                        public void success(ResponseRegistrationTeam responseTeam, Response response) {
                            // Any registration means the user has already signed up, and only the
                            // first item is read. State 1 and state 2 each get their own label and
                            // background. Any other state leaves the label unchanged.
                            if(responseTeam.getItems().size() > 0){
                                signUpLayout.setVisibility(View.VISIBLE);
                                teamId = responseTeam.getItems().get(0).getTeamId();
                                if (responseTeam.getItems().get(0).getState() == 1) {
                                    signUp.setText("未付款");
                                    signUpLayout.setBackgroundResource(R.drawable.bg_sign_up);
                                }else if (responseTeam.getItems().get(0).getState() == 2) {
                                    signUp.setText("已报名");
                                    signUpLayout.setBackgroundResource(R.drawable.bg_sign_up_success);
                                }
                            } else {
                                // With no registration, sign-up is offered only if all three hold:
                                // the deadline, converted by DidaTimeUtils.dateToLong1, is later
                                // than the current epoch milliseconds; cost, deposit and insurance
                                // add up to more than zero; and the team limit is 0 or the team
                                // count is below it. For example, with a limit of 16, a count of
                                // 15 shows the button and a count of 16 hides it.
                                if (DidaTimeUtils.dateToLong1(match.getRegistrationDeadline()) > System.currentTimeMillis()
                                    && match.getRegistrationCost()+match.getDeposit()+match.getInsurance()>0
                                    && (match.getTeamLimits() == 0
                                    || (match.getTeamLimits() != 0 && match.getTeamCnt() < match.getTeamLimits()))) {
                                    signUp.setVisibility(View.VISIBLE);
                                    signUp.setText("报名");
                                    signUpLayout.setBackgroundResource(R.drawable.bg_sign_up);
                                    signUpLayout.setVisibility(View.VISIBLE);
                                } else {
                                    signUpLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // When the registration lookup fails, an alert is shown and the
                            // sign-up layout keeps whatever visibility it had before.
                            DidaDialogUtils.showConnectionErrorAlert(MatchDetailActivity.this, retrofitError);
                        }
                    });


                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed detail request only closes the dialog; the poster, title and sign-up
                // state stay as they were.
                if(waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is missing, so the shared static is then
            // cleared as well.
            matchId = getIntent().getStringExtra(PARAM_MATCH_ID);
        }
        // Copied into an instance field so this screen keeps its own id if another instance later
        // writes the static.
        detailMatchId = matchId;
    }

    private void initView() {

        sdvMatchPoster = (SimpleDraweeView) findViewById(R.id.sdv_match_poster);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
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

        adapter = new MatchDetailFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps every tab page alive off screen, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // onPageSelected fires only when the page changes, so the tab bar's look before the first
        // change comes from the layout.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_tab_match_description:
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
                // Both registered-state labels open SignUpActivity with SIGN_UP set to 1 and the
                // team id. The open-registration label opens it with the match alone. Any other
                // label does nothing. match stays null until the detail request succeeds.
                if (signUp.getText().toString().equals("已报名") || signUp.getText().toString().equals("未付款")) {
                    Intent intent = new Intent(MatchDetailActivity.this, SignUpActivity.class);
                    intent.putExtra(SIGN_UP, 1);
                    intent.putExtra(TEAM_ID,teamId);
                    intent.putExtra(MATCH, match);
                    startActivity(intent);
                } else if (signUp.getText().toString().equals("报名")) {
                    Intent intent = new Intent(MatchDetailActivity.this, SignUpActivity.class);
                    intent.putExtra(MATCH, match);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position){
            case TAB_MATCH_DESCRIPTION:
                rlMatchDescription.setEnabled(false);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(true);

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

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.VISIBLE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            case TAB_MATCH_TEAMS:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(false);
                rlMatchScoreboard.setEnabled(true);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.VISIBLE);
                ivMatchScoreboardSelector.setVisibility(View.GONE);
                break;
            case TAB_MATCH_SCOREBOARD:
                rlMatchDescription.setEnabled(true);
                rlMatchSchedule.setEnabled(true);
                rlMatchResult.setEnabled(true);
                rlMatchTeams.setEnabled(true);
                rlMatchScoreboard.setEnabled(false);

                ivMatchDescriptionSelector.setVisibility(View.GONE);
                ivMatchScheduleSelector.setVisibility(View.GONE);
                ivMatchResultSelector.setVisibility(View.GONE);
                ivMatchTeamsSelector.setVisibility(View.GONE);
                ivMatchScoreboardSelector.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the views can be
     * updated here. UPDATE reloads both the detail and the registration state.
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
