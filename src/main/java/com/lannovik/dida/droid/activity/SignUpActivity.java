/*
 * Shows a match's registration form and runs the sign-up and payment flow for one team. onCreate
 * reads the "match" extra and calls initUi, which fills the form in one of two ways. If the intent
 * marks the team as registered, it loads that registration from the server and locks the contacts.
 * Otherwise it fills the form from the extra and enables entry. Submitting validates the form,
 * posts a RequestSignUp and offers Alipay or WeChat through handlePay. Alipay results return
 * through a PayCallback, while WeChat results arrive as PayResultEvent over EventBus, registered
 * in onCreate and unregistered in onDestroy. clubID, myClubName, registrationPayId and the commit
 * button's text carry state between these steps.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.GameTeamMembers;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.bean.PrepayParameters;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.bean.TeamDetail;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestSignUp;
import com.lannovik.dida.droid.rest.model.ResponseCustomPayOrderInfo;
import com.lannovik.dida.droid.rest.model.ResponseGameTeamReg;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseTeam;
import com.lannovik.dida.droid.rest.model.ResponseTeamDetail;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.thirdplatform.pay.Order;
import com.lannovik.dida.droid.thirdplatform.pay.PayCallback;
import com.lannovik.dida.droid.thirdplatform.pay.PayManager;
import com.lannovik.dida.droid.thirdplatform.pay.PayResult;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名界面
 */
public class SignUpActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Request code for the team picker that chooseTeam starts; onActivityResult only takes a
     * result that carries this same code.
     */
    public static int REQUESTCODE = 100;                                                     //activity requestcode
    /**
     * Starts false, so the form can be submitted without touching the checkbox. Each tap on
     * check_box flips it, and while it is true the commit validation stops with the agreement
     * toast.
     */
    boolean isAgreementUnchecked = false;
    private ImageView check_box;                                            // 报名同意协议

    private TextView matchTitle;                                                            // 比赛名称
    private TextView signTeamNumber;                                                        // 报名队伍
    private TextView matchTime;                                                             // 比赛时间
    private TextView matchStopTime;                                                         // 结束报名
    private TextView matchPeopleNumber;                                                     // 报名人数
    private TextView signUpMoney;                                                           //报名费用
    private TextView securityDeposit;                                                       // 保证金
    private TextView insurance;                                                             // 保险费用
    private TextView parameterNotes;                                                        // 参赛注意事项
    private TextView chooseClub;                                                            // 选择俱乐部

    private EditText contactsName;                                                          // 联系人名称
    private EditText contactsDuties;                                                        // 职位
    private EditText contactsPhone;                                                         // 电话
    private EditText contactsName1;                                                         // 联系人名称 1
    private EditText contactsDuties1;                                                       // 职位 1
    private EditText contactsPhone1;                                                        // 电话 1

    /**
     * Team picked either directly, when the user manages exactly one team, or returned by the
     * picker; clubID and myClubName are copied from it each time.
     */
    private Team myClub;
    /**
     * Comes from the "match" intent extra; initUi checks it for null before filling text, but
     * submitting and sharing read it directly.
     */
    private MatchDetail match;

    /**
     * Extra keys shared with MyMangerClubActivity: TEAMLIST and TEAM_DETAIL go out with the team
     * list and the match, and TEAMNAME is the key under which the chosen Team comes back.
     */
    public static final String TEAM_DETAIL = "team_detail";
    public static final String TEAMNAME = "team_name";
    public static final String TEAMLIST = "team_list";


    private LinearLayout check_layout;                                             // 参赛协议  隐藏掉
    /**
     * Created in onCreate to cover the first load, dismissed when that load ends or at once on the
     * new-registration path, and reused by handleWechatPay.
     */
    private Dialog waitDialog;

    private LinearLayout securityDepositLayout;                                             //保证金  layout
    private LinearLayout insuranceLayout;                                                   //保险 layout
    private LinearLayout signUpMoneyLayout;                                                 //报名费用layout
    private LinearLayout matchPeopleNumberLayout;                                           //报名人数layout  参赛规则

    /**
     * Zero means no team chosen yet; commit validation refuses to submit while it is 0 or
     * myClubName is null.
     */
    long clubID;                                                                            //用户小组id
    String myClubName;                                                                      //用户小组名称

    /**
     * Dividers that are hidden together with the fee, deposit and insurance rows when the matching
     * amount is not positive.
     */
    private View line1;
    private View line2;
    private View line3;
    /**
     * Its text doubles as state: onClick compares it to the pay label to choose between paying an
     * existing registration and submitting a new one.
     */
    private TextView commit;                                                                //  报名/支付按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Read before initUi, because both branches of initUi use it.
        match = (MatchDetail) getIntent().getSerializableExtra("match");

        // Shown before initUi so it covers the server load in the registered branch; the
        // new-registration branch dismisses it straight away.
        if (waitDialog == null) {
            waitDialog = DidaDialogUtils.showWaitingDialog(this);
        }
        initUi();
        // Registration lets onEventMainThread receive WeChat payment results; it must stay paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化页面数据
     */
    private void initUi() {
        // The views are looked up first because both branches below, and the callbacks they start,
        // write into these fields.
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView share = (ImageView) findViewById(R.id.tv_game_details_more);
        check_box = (ImageView) findViewById(R.id.check_box);
        matchTitle = (TextView) findViewById(R.id.match_title);
        matchTitle.requestFocus();
        signTeamNumber = (TextView) findViewById(R.id.sign_team_number);
        matchTime = (TextView) findViewById(R.id.match_time);
        matchStopTime = (TextView) findViewById(R.id.match_stop_time);
        matchPeopleNumber = (TextView) findViewById(R.id.match_people_number);
        signUpMoney = (TextView) findViewById(R.id.sign_up_money);
        securityDeposit = (TextView) findViewById(R.id.security_deposit);
        insurance = (TextView) findViewById(R.id.insurance);
        chooseClub = (TextView) findViewById(R.id.choose_club);
        contactsName = (EditText) findViewById(R.id.contacts_name);
        contactsDuties = (EditText) findViewById(R.id.contacts_duties);
        contactsPhone = (EditText) findViewById(R.id.contacts_phone);
        contactsName1 = (EditText) findViewById(R.id.contacts_name_1);
        contactsDuties1 = (EditText) findViewById(R.id.contacts_duties_1);
        contactsPhone1 = (EditText) findViewById(R.id.contacts_phone_1);
        parameterNotes = (TextView) findViewById(R.id.parameter_notes);

        insuranceLayout = (LinearLayout) findViewById(R.id.insurance_layout);
        check_layout = (LinearLayout) findViewById(R.id.check_layout);
        securityDepositLayout = (LinearLayout) findViewById(R.id.security_deposit_layout);
        signUpMoneyLayout = (LinearLayout) findViewById(R.id.sign_up_money_layout);
        matchPeopleNumberLayout = (LinearLayout) findViewById(R.id.match_people_number_layout);
        commit = (TextView) findViewById(R.id.commit);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

        // sign_up  1 代表已报名
        if (getIntent().getIntExtra("sign_up", 0) == 1) {
            MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
            long teamID = getIntent().getLongExtra("team_id", 0);
            // Nothing is requested when there is no match or no team_id extra, so the fields keep
            // their layout defaults.
            if (match != null && teamID != 0) {
                apiService.getMyRegistrationTeam(match.getId(), teamID)
                        .compose(RxJavaHelper.observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseTeamDetail>(this) {
                            @Override
                            public void onSuccess(ResponseTeamDetail responseTeamDetail) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // Game details come from the response, but the team limit below is
                                // still read from the match extra.
                                TeamDetail teamDetail = responseTeamDetail.getItem();
                                matchTitle.setText(teamDetail.getGame().getGameName());
                                // A limit of 0 means no cap and hides the row; otherwise, for
                                // example, 5 registered teams of a limit of 8 shows "已报5队/共需要8队".
                                if (match.getTeamLimits() == 0) {
                                    signTeamNumber.setText("不限制参赛队数");
                                    signTeamNumber.setVisibility(View.GONE);
                                } else {
                                    signTeamNumber.setText("已报" + teamDetail.getGame().getTeamCnt() + "队/共需要" + match.getTeamLimits() + "队");
                                }
                                matchTime.setText(teamDetail.getGame().getStartDate() + "至" + teamDetail.getGame().getEndDate());
                                matchStopTime.setText(teamDetail.getGame().getRegistrationDeadline());

                                // Each fee row appears only for an amount above 0, for example 200
                                // shows "200元/每队"; 0 hides the row and its divider.
                                if(teamDetail.getGame().getRegistrationCost() > 0){
                                    signUpMoney.setText(teamDetail.getGame().getRegistrationCost() + "元/每队");
                                }else {
                                    signUpMoneyLayout.setVisibility(View.GONE);
                                    line1.setVisibility(View.GONE);
                                }
                                if(teamDetail.getGame().getDeposit() > 0){
                                    securityDeposit.setText(teamDetail.getGame().getDeposit() + "元/每队");
                                }else {
                                    securityDepositLayout.setVisibility(View.GONE);
                                    line2.setVisibility(View.GONE);
                                }
                                if(teamDetail.getGame().getInsurance() > 0){
                                    insurance.setText(teamDetail.getGame().getInsurance() + "元/每队");
                                }else {
                                    insuranceLayout.setVisibility(View.GONE);
                                    line3.setVisibility(View.GONE);
                                }
                                // A member limit of 0 hides the people row; this row has no
                                // divider to hide.
                                if(teamDetail.getGame().getMemberCntLimit() == 0){
                                    matchPeopleNumberLayout.setVisibility(View.GONE);
                                }else {
                                    matchPeopleNumber.setText(teamDetail.getGame().getMemberCntLimit() + "人/每队");
                                }

                                // State 1 turns the button into the pay button and keeps the team
                                // and pay id for onClick. State 2 only restyles it, with no
                                // listener, so taps do nothing. Any other state leaves the
                                // layout's button untouched.
                                if (teamDetail.getGameTeam().getState() == 1) {
                                    commit.setText("已报名，立即支付");
                                    commit.setOnClickListener(SignUpActivity.this);
                                    clubID = teamDetail.getGameTeam().getTeamId();
                                    myClubName = teamDetail.getGameTeam().getTeamName();
                                    registrationPayId = teamDetail.getRegistrationPayId();
                                } else if (teamDetail.getGameTeam().getState() == 2) {
                                    commit.setText("已报名");
                                    commit.setBackgroundResource(R.drawable.bg_match_payed);
                                }
                                // The agreement row is hidden because a registration already
                                // exists.
                                check_layout.setVisibility(View.GONE);
                                chooseClub.setText(teamDetail.getGameTeam().getTeamName());
                                List<GameTeamMembers> gameTeamMemberses = teamDetail.getGameTeamMembers();
                                // The first member fills the primary contact, which is locked. The
                                // second contact is filled only when the list has exactly two
                                // entries, so three or more show only the first.
                                if (gameTeamMemberses != null && gameTeamMemberses.size() > 0) {
                                    //联系人
                                    contactsPhone.setFocusable(false);
                                    contactsPhone.setFocusableInTouchMode(false);
                                    contactsDuties.setFocusable(false);
                                    contactsDuties.setFocusableInTouchMode(false);
                                    contactsName.setFocusable(false);
                                    contactsName.setFocusableInTouchMode(false);
                                    // An empty value leaves the field as it is rather than
                                    // clearing it.
                                    if (!TextUtils.isEmpty(gameTeamMemberses.get(0).getPhone())) {
                                        contactsPhone.setText(gameTeamMemberses.get(0).getPhone());
                                    }
                                    if (!TextUtils.isEmpty(gameTeamMemberses.get(0).getMemberRole())) {
                                        contactsDuties.setText(gameTeamMemberses.get(0).getMemberRole());
                                    }
                                    if (!TextUtils.isEmpty(gameTeamMemberses.get(0).getRealName())) {
                                        contactsName.setText(gameTeamMemberses.get(0).getRealName());
                                    }

                                    if (gameTeamMemberses.size() == 2) {
                                        //联系人2
                                        if (!TextUtils.isEmpty(gameTeamMemberses.get(1).getPhone())) {
                                            contactsPhone1.setText(gameTeamMemberses.get(1).getPhone());
                                        }
                                        if (!TextUtils.isEmpty(gameTeamMemberses.get(1).getMemberRole())) {
                                            contactsDuties1.setText(gameTeamMemberses.get(1).getMemberRole());
                                        }
                                        if (!TextUtils.isEmpty(gameTeamMemberses.get(1).getRealName())) {
                                            contactsName1.setText(gameTeamMemberses.get(1).getRealName());
                                        }
                                        contactsPhone1.setFocusable(false);
                                        contactsPhone1.setFocusableInTouchMode(false);
                                        contactsDuties1.setFocusable(false);
                                        contactsDuties1.setFocusableInTouchMode(false);
                                        contactsName1.setFocusable(false);
                                        contactsName1.setFocusableInTouchMode(false);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Base handling runs first, then the dialog closes and the form
                                // keeps its layout defaults.
                                super.onError(e);
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        });
            }
        } else {
            // No request is made on this path, so the waiting dialog is closed at once.
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            // With no match the texts stay as in the layout, but the listeners below are still
            // attached.
            if (match != null) {
                matchTitle.setText(match.getGameName());
                if (match.getTeamLimits() == 0) {
                    signTeamNumber.setText("不限制参赛队数");
                    signTeamNumber.setVisibility(View.GONE);
                } else {
                    signTeamNumber.setText("已报" + match.getTeamCnt() + "队/共需要" + match.getTeamLimits() + "队");
                }
                matchTime.setText(match.getStartDate() + "至" + match.getEndDate());
                matchStopTime.setText(match.getRegistrationDeadline());

                if(match.getRegistrationCost() > 0){
                    signUpMoney.setText(match.getRegistrationCost() + "元/每队");
                }else {
                    signUpMoneyLayout.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                }
                if(match.getDeposit() > 0){
                    securityDeposit.setText(match.getDeposit() + "元/每队");
                }else {
                    securityDepositLayout.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
                if(match.getInsurance() > 0){
                    insurance.setText(match.getInsurance() + "元/每队");
                }else {
                    insuranceLayout.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                }
                if(match.getMemberCntLimit() == 0){
                    matchPeopleNumberLayout.setVisibility(View.GONE);
                }else {
                    matchPeopleNumber.setText(match.getMemberCntLimit() + "人/每队");
                }

                // The label shows the sum of the three fees, for example deposit 100, insurance 20
                // and cost 200 give "报名并缴费（共计320元）"; this text differs from the pay label, so a
                // tap submits a new registration.
                int pay = match.getDeposit() + match.getInsurance() + match.getRegistrationCost();                          //总共消费的金额
                commit.setText("报名并缴费（共计" + pay + "元）");
            }

            // These listeners are attached only for a new registration, so notes, agreement and
            // team choice are inactive for an existing one.
            parameterNotes.setOnClickListener(this);
            commit.setOnClickListener(this);
            check_box.setOnClickListener(this);
            chooseClub.setOnClickListener(this);
        }


        // Share and back work in both branches.
        share.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        matchTitle.requestFocus();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                // Closing also posts WalletEvent.UPDATE for other subscribers, the same as the
                // hardware back key in onKeyDown.
                finish();
                EventBus.getDefault().post(WalletEvent.UPDATE);
                break;
            case R.id.parameter_notes:
                // Opens WebActivity with a title and a page under RestClient.BASE_URL, passed
                // through the bundle keys WebActivity reads.
                intent = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("keyWebViewActivityTitle", "参赛须知");
                bundle.putString("keyWebViewActivityURL", RestClient.BASE_URL + "/dida/ccbu-2016.html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.check_box:
                // Each tap swaps the icon and flips the flag that commit validation checks.
                if (!isAgreementUnchecked) {
                    check_box.setImageResource(R.drawable.icon_check_1);
                    isAgreementUnchecked = true;
                } else {
                    check_box.setImageResource(R.drawable.icon_check_2);
                    isAgreementUnchecked = false;
                }
                break;
            case R.id.commit:
                // Exact match against the label set on registration state 1 or after a successful
                // submit; any other text goes to the submit branch.
                if (commit.getText().equals("已报名，立即支付")) {  //该队已报名，调结算接口
                    DidaDialogUtils.showAliWXPayDialog(this, new DidaDialogUtils.PayCallbackListener() {

                        @Override
                        public void payByWallet() {
                            // TODO: DO WALLET PAY.
                        }

                        @Override
                        public void payByAlipay() {
                            // Type 1 goes to Alipay and 2 to WeChat in handlePay, using the pay id
                            // kept from the server load or from the last submit.
                            handlePay(1, registrationPayId);
                        }

                        @Override
                        public void payByWeChat() {
                            handlePay(2, registrationPayId);
                        }
                    });
                } else {

                    // Checks run in order and stop at the first failure with one toast: primary
                    // name, role and phone are required and the phone must pass isMobileNo. A
                    // second phone is optional but checked if typed, then agreement, then team.
                    if (TextUtils.isEmpty(contactsName.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "请输入联系人名称", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(contactsDuties.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "请输入联系人职位", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(contactsPhone.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();

                    } else if (!DidaTextUtils.isMobileNo(contactsPhone.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "请输入正确输入联系人电话", Toast.LENGTH_SHORT).show();

                    } else if (!TextUtils.isEmpty(contactsPhone1.getText().toString())
                            && !DidaTextUtils.isMobileNo(contactsPhone1.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "请输入正确输入联系人电话", Toast.LENGTH_SHORT).show();

                    } else if (isAgreementUnchecked) {
                        Toast.makeText(SignUpActivity.this, "请仔细阅读参赛协议并同意", Toast.LENGTH_SHORT).show();

                    } else if (clubID == 0 || myClubName == null) {
                        Toast.makeText(SignUpActivity.this, "请选择参赛队伍", Toast.LENGTH_SHORT).show();
                    } else {
                        MatchApiService api = RestClient.getMatchApiService(DidaLoginUtils.getToken());
                        RequestSignUp signUp = new RequestSignUp();
                        // The request carries state 1, the value the load branch above turns into
                        // the pay button.
                        signUp.setState(1);
                        signUp.setTeamId(clubID);
                        signUp.setTeamName(myClubName);
                        List<GameTeamMembers> teams = new ArrayList<>();
                        GameTeamMembers team1 = new GameTeamMembers();
                        team1.setTeamId(clubID);
                        team1.setPhone(contactsPhone.getText().toString());
                        team1.setMemberRole(contactsDuties.getText().toString());
                        team1.setRealName(contactsName.getText().toString());
                        // Both contacts get the role array {3}; the second contact shares the same
                        // array instance.
                        int[] roles = new int[]{3};
                        team1.setTeamRoles(roles);
                        teams.add(team1);

                        // The second contact is added only when all three of its fields are
                        // filled; a partly filled second contact is dropped without a message.
                        if (!TextUtils.isEmpty(contactsDuties1.getText().toString()) && !TextUtils.isEmpty(contactsName1.getText().toString()) && !TextUtils.isEmpty(contactsPhone1.getText().toString())) {
                            GameTeamMembers team2 = new GameTeamMembers();
                            team2.setTeamId(clubID);
                            team2.setPhone(contactsPhone1.getText().toString());
                            team2.setMemberRole(contactsDuties1.getText().toString());
                            team2.setRealName(contactsName1.getText().toString());
                            team2.setTeamRoles(roles);
                            teams.add(team2);
                        }
                        signUp.setGameTeamMembers(teams);
                        // Uses match directly, so this path needs a non-null match extra.
                        api.signUp(match.getId(), signUp)
                                .compose(RxJavaHelper.observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponseGameTeamReg>(this) {
                                    @Override
                                    public void onSuccess(final ResponseGameTeamReg response) {
                                        // Switching the label sends later taps to the pay branch
                                        // instead of submitting again, and the stored pay id
                                        // serves that branch.
                                        commit.setText("已报名，立即支付");
                                        registrationPayId = response.getItem().getId();

                                        DidaDialogUtils.showAliWXPayDialog(SignUpActivity.this, new DidaDialogUtils.PayCallbackListener() {

                                            @Override
                                            public void payByWallet() {
                                                // TODO: DO WALLET PAY.
                                            }

                                            @Override
                                            public void payByAlipay() {
                                                // Uses the id from this response, the same value
                                                // just stored in registrationPayId.
                                                handlePay(1, response.getItem().getId());
                                            }

                                            @Override
                                            public void payByWeChat() {
                                                handlePay(2, response.getItem().getId());
                                            }
                                        });
                                    }
                                });
                    }
                }
                break;
            case R.id.tv_game_details_more:
                // The share content is built from the match extra.
                Share share = ShareUtils.getSignUp(match);
                DialogUtil.showShareDialog(this, share);
                break;
            case R.id.choose_club:  //选择队伍
                chooseTeam();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does what the on-screen back button does and returns false; every
        // other key goes to the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            EventBus.getDefault().post(WalletEvent.UPDATE);

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    private void handlePay(int payType, String payOrder) {
        // Type 1 is Alipay and 2 is WeChat; any other value does nothing. Both handlers parse the
        // id with Integer.parseInt, so a null or non-numeric id throws NumberFormatException.
        switch (payType) {
            case 1: // 支付宝
                handleAlipayPay(payOrder);
                break;
            case 2: // 微信
                handleWechatPay(payOrder);
                break;
        }
    }

    /**
     * 选择队伍
     */
    private void chooseTeam() {
        GameApiService api = RestClient.getGameApiService();
        String userToken = DidaLoginUtils.getToken();
        // The token goes in as a parameter here rather than through the service factory as with
        // the match service.
        api.getMyManagedTeam(userToken, 2)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTeam>(this) {
                    @Override
                    public void onSuccess(ResponseTeam responseTeam) {
                        ArrayList<Team> items = responseTeam.getItems();
                        // A total of exactly 1 picks that team at once. Any other non-negative
                        // total, including 0, opens the picker with the list, for example 3 teams
                        // open MyMangerClubActivity. A negative total does nothing.
                        if (items != null && responseTeam.getTotalItems() >= 0) {
                            if (responseTeam.getTotalItems() == 1) {
                                String teamName = items.get(0).getName();
                                chooseClub.setText(teamName);
                                myClub = items.get(0);
                                clubID = myClub.getId();
                                myClubName = myClub.getName();
                            } else {
                                Intent intent = new Intent(SignUpActivity.this, MyMangerClubActivity.class);
                                intent.putExtra(TEAMLIST, items);
                                intent.putExtra(TEAM_DETAIL, match);
                                startActivityForResult(intent, REQUESTCODE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is taken whatever the resultCode is, as long as data carries a Team under
        // TEAMNAME; then the same three fields update as in the single-team case.
        if (requestCode == REQUESTCODE && data != null) {
            if (data.getSerializableExtra(TEAMNAME) != null) {
                myClub = (Team) data.getSerializableExtra(TEAMNAME);
                chooseClub.setText(myClub.getName());
                clubID = myClub.getId();
                myClubName = myClub.getName();
            }
        }
    }

    /**
     * Set when the server reports state 1 and after a new registration.
     */
    String registrationPayId;

    public void handleAlipayPay(String orderId) {
        // Fetches the order for the pay id, marks it with order type 101 and hands it to
        // PayManager for Alipay. The result returns to the callback below, not through EventBus,
        // and no waiting dialog is shown.
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        apiService.getOrderInfo(Integer.parseInt(orderId))
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseCustomPayOrderInfo>(this) {
                    @Override
                    public void onSuccess(ResponseCustomPayOrderInfo responseCustomPayOrderInfo) {
                        Order order = responseCustomPayOrderInfo.getItem();
                        order.setOrderType(101);
                        PayManager.getInstance().payByAlipay(SignUpActivity.this, order, new PayCallback() {
                            @Override
                            public void onPayCompleted(PayResult result) {
                                switch (result.getPayResultStatus()) {
                                    // Success gives the same paid look as the WeChat ERR_OK event;
                                    // the other statuses only show an alert and leave the button
                                    // as it was.
                                    case SUCCESS:
                                        DidaDialogUtils.showAlert(SignUpActivity.this, "报名成功！");
                                        commit.setText("已报名");
                                        commit.setBackgroundResource(R.drawable.bg_match_payed);
                                        check_layout.setVisibility(View.GONE);
                                        break;

                                    case PROCESSING:
                                        DidaDialogUtils.showAlert(SignUpActivity.this, "正在处理");
                                        break;

                                    case FAILED:
                                        DidaDialogUtils.showAlert(SignUpActivity.this, "支付失败");
                                        break;

                                    case CANCELED:
                                        DidaDialogUtils.showAlert(SignUpActivity.this, "已取消");
                                        break;

                                    case NETWORK_ERROR:
                                        DidaDialogUtils.showAlert(SignUpActivity.this, "网络不可用，请检查网络设置");
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    private void handleWechatPay(String orderId) {
        // Creates the dialog if it was never made, or shows it again if an earlier load dismissed
        // it.
        if (waitDialog == null) {
            waitDialog = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        // Fetches prepay parameters for the pay id and wraps them in a new Order with type 101.
        // The WeChat result does not come back here but as a PayResultEvent to onEventMainThread.
        apiService.getWXOrderInfo(Integer.parseInt(orderId))
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPrepayId>(this) {
                    @Override
                    public void onSuccess(ResponseGetPrepayId responseGetPrepayId) {
                        // Closed before the payment launches so it does not stay over the screen
                        // afterwards.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }

                        PrepayParameters prepayParameters = responseGetPrepayId.getItem();

                        Order order = new Order();
                        order.setPrepayParameters(prepayParameters);
                        order.setOrderType(101);
                        PayManager.getInstance().payByWeChat(SignUpActivity.this, order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure only the dialog closes; no payment starts.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    // 微信支付回调通知事件
    public void onEventMainThread(PayResultEvent event) {
        // Received only while registered between onCreate and onDestroy. ERR_OK gives the same
        // paid look as Alipay SUCCESS, the five error codes share one failure alert, user cancel
        // has its own alert, and any other value does nothing.
        switch (event) {
            case ERR_OK:
                DidaDialogUtils.showAlert(SignUpActivity.this, "报名成功！");
                commit.setText("已报名");
                commit.setBackgroundResource(R.drawable.bg_match_payed);
                check_layout.setVisibility(View.GONE);
                break;
            case ERR_COMM:
            case ERR_SENT_FAILED:
            case ERR_AUTH_DENIED:
            case ERR_UNSUPPORT:
            case ERR_ORTHER:
                DidaDialogUtils.showAlert(SignUpActivity.this, "支付失败");
                break;
            case ERR_USER_CANCEL:
                DidaDialogUtils.showAlert(SignUpActivity.this, "已取消");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no pay events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
