/*
 * Drives the second step of creating or editing a game. It collects team name, team size, contact
 * phone, description and an optional online-pay fee into the Game passed as "param_game_request",
 * validates them, and submits that object to the game API. onCreate binds the views before
 * initData reads the intent flags, sets the title and button label, and fills the form either from
 * the request or with defaults. Submitting mutates the same request object and sends it through
 * putGame when editing or createGame otherwise. On success the activity returns the new game to
 * its caller or shows a confirmation that leads to the game details.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.model.ResponseTeam;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The activity is its own click and checked-change listener: initView registers it on the submit
 * button, the description row and text, the game type text, and the online-pay checkbox.
 */
public class CreateGameActivitySecond extends DidaBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Digit limit for the team-size field, enforced by its watcher, so the size typed in can be at
     * most 99.
     */
    public static final int TEAMNUMBERMAXLENGTH = 2;
    /**
     * Character limit for the team name; the watcher truncates longer input to this length.
     */
    public static final int TEAMNAMEMAXLENGHT = 10;
    /**
     * Request code that onActivityResult matches to read the edited description back.
     */
    private static final int REQUEST_GAME_DESCRIPTION = 10;
    /**
     * Smallest team size accepted on submit.
     */
    private static final int TWO = 2;
    /**
     * Game being built or edited, read from the "param_game_request" extra. defaultValue,
     * initGameInfo and onClick all dereference it without a check, so the caller must supply it.
     */
    private Game request;
    private TextView tvGameType;
    private EditText etTeamName;
    private EditText etTeamNumber;
    private EditText etPhone;
    private CheckBox cbOpenOnlinePay;
    private EditText etCost;
    private RelativeLayout rlCost;
    private RelativeLayout rlOnlinePay;
    private Button btSubmit;
    private TextView tvDescription;
    //扩展标志位
    private boolean isEditGame;//是否从编辑界面进入
    private boolean isTemplate;//是否使用模版进入
    /**
     * When true, a successful create hands the new game back to the caller through setResult
     * instead of offering to open its details.
     */
    private boolean sendMessage;

    /**
     * Created lazily on the first submit and reused on later submits; each API callback dismisses
     * it if it is showing.
     */
    private Dialog waitingDlg;
    /**
     * Sent as the group id only when creating; it is 0 when the extra is absent.
     */
    private long circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game_second);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before initData, which writes to btSubmit and the other bound views.
        initView();

        initData();
    }

    /**
     * The "param_game_instance" extra only chooses the fill path; in both paths the form values
     * come from request. The flags default to false and the circle id to 0 when the extras are
     * missing.
     */
    private void initData() {
        Game game = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra("param_game_instance")) {
                game = (Game) getIntent().getSerializableExtra("param_game_instance");
            }

            if (getIntent().hasExtra("param_game_request")) {
                request = (Game) getIntent().getSerializableExtra("param_game_request");
            }
            if (getIntent().hasExtra("param_is_club")) {
                getIntent().hasExtra("param_is_club");
            }

            isEditGame = getIntent().getBooleanExtra("param_is_edit", false);
            isTemplate = getIntent().getBooleanExtra("param_is_template", false);
            sendMessage = getIntent().getBooleanExtra("param_send_message", false);
            circleId = getIntent().getLongExtra("param_game_circle_id", 0);
        }


        if (isEditGame) {
            setTitle("编辑球局");
            btSubmit.setText("保存");
        } else {
            setTitle("发起球局");
            btSubmit.setText("发起");
        }

        // A passed instance means an edit or a template, so the form mirrors request; otherwise
        // fresh defaults are applied and the user's team is looked up.
        if (game != null) {
            initGameInfo();
        } else {
            defaultValue();
        }
    }

    /**
     * Sets defaults for a new game: looking-for-team category, not a match, public visibility,
     * empty summary and the logged-in user's phone. It then starts the asynchronous team lookup.
     * The online-pay rows are shown when the stored config enables online pay or the contact's
     * verify type is 4. Otherwise they are hidden and the box is unchecked, so submit writes a fee
     * of 0.
     */
    private void defaultValue() {
        request.setCategory(Game.CATEGORY_LOOKING_FOR_GUEST_TEAM);
        request.setMatchActivity(false);
        request.setCellPhone(DidaLoginUtils.getContact().getPhone());
        request.setVisibility(Game.VISIBILITY_PUBLIC);
        request.setSummary("");
        tvGameType.setText("找球队");
        // Asynchronous; it fills the team name only if the field is still blank when the response
        // arrives.
        chooseTeam();

        cbOpenOnlinePay.setChecked(true);
        rlCost.setVisibility(View.VISIBLE);
        etCost.setText("");
        etPhone.setText(DidaLoginUtils.getContact().getPhone());
        //验证是否有权限
        Contact contact = DidaLoginUtils.getContact();
        if (contact == null) {
            contact = new Contact();
        }
        // The config comes from preferences under the key "1018". A null config falls through to
        // the verify-type check.
        ShareConfig config = SPUtil.getObject("1018", ShareConfig.class);
        if (config != null && config.isOnlinePayOn()) {
            rlOnlinePay.setVisibility(View.VISIBLE);
            rlCost.setVisibility(View.VISIBLE);

        } else if (4 == contact.getVerifyType()) {
            rlOnlinePay.setVisibility(View.VISIBLE);
            rlCost.setVisibility(View.VISIBLE);
        } else {
            rlOnlinePay.setVisibility(View.GONE);
            rlCost.setVisibility(View.GONE);
            // Unchecking also fires onCheckedChanged, which hides rlCost as well.
            cbOpenOnlinePay.setChecked(false);
        }
    }

    /**
     * Mirrors request into the form. A positive online-pay value means pay is on. For example, an
     * onlinePay of 30 checks the box, shows the cost row and puts "30" in the field. A value of 0
     * or less unchecks the box but leaves the pay row visible.
     */
    private void initGameInfo() {
        if (request.getCategory() == Game.CATEGORY_LOOKING_FOR_GUEST_TEAM) {
            tvGameType.setText("找球队");
        } else {
            tvGameType.setText("约比赛");
        }
        // The game type cannot be changed once it comes from an existing game.
        tvGameType.setClickable(false);
        etTeamName.setText(request.getTeamName());
        etTeamNumber.setText(String.valueOf(request.getLimits()));
        etPhone.setText(request.getCellPhone());
        tvDescription.setText(request.getSummary());
        int onlinePay = request.getOnlinePay();
        if (onlinePay > 0) {
            cbOpenOnlinePay.setChecked(true);
            rlCost.setVisibility(View.VISIBLE);
            etCost.setText(String.valueOf(onlinePay));
        } else {
            cbOpenOnlinePay.setChecked(false);
            rlCost.setVisibility(View.GONE);
            rlOnlinePay.setVisibility(View.VISIBLE);
        }
        // When editing, the pay checkbox is disabled, so the fee's on or off state is fixed. For a
        // template, both the box and the cost field stay editable.
        if (isEditGame) {
            cbOpenOnlinePay.setEnabled(false);
        } else {
            cbOpenOnlinePay.setEnabled(true);
            etCost.setEnabled(true);
        }

        Contact contact = DidaLoginUtils.getContact();
        //验证是否有权限
        if (isTemplate) {
            ShareConfig config = SPUtil.getObject("1018", ShareConfig.class);
            if (config != null && !config.isOnlinePayOn() && 4 != contact.getVerifyType()) {
                rlOnlinePay.setVisibility(View.GONE);
                rlCost.setVisibility(View.GONE);
                cbOpenOnlinePay.setChecked(false);
            }
        }
    }

    /**
     * Binds the views and attaches the listeners. The description row and its text both open the
     * description editor.
     */
    private void initView() {
        tvGameType = (TextView) findViewById(R.id.tv_game_type);
        tvGameType.setOnClickListener(this);
        etTeamName = (EditText) findViewById(R.id.et_team_name);
        etTeamNumber = (EditText) findViewById(R.id.et_team_number);

        cbOpenOnlinePay = (CheckBox) findViewById(R.id.cb_open_online_pay);
        rlCost = (RelativeLayout) findViewById(R.id.rl_cost);
        etCost = (EditText) findViewById(R.id.et_cost);
        rlOnlinePay = (RelativeLayout) findViewById(R.id.rl_online_pay);
        etPhone = (EditText) findViewById(R.id.et_phone);

        btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);

        cbOpenOnlinePay.setOnCheckedChangeListener(this);

        RelativeLayout rlDescription = (RelativeLayout) findViewById(R.id.rl_description);
        rlDescription.setOnClickListener(this);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setOnClickListener(this);

        // When the name grows past 10 characters, shows an alert, keeps the first 10 and moves the
        // cursor to the end. The setText call re-enters afterTextChanged, but the new length is
        // within the limit, so the loop stops after one pass.
        etTeamName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String edt = etTeamName.getText().toString();
                if (edt.length() > TEAMNAMEMAXLENGHT) {
                    DidaDialogUtils.showAlert(CreateGameActivitySecond.this, App.getInstance().getString(R.string.str_team_name_limit));
                    etTeamName.setText(edt.substring(0, TEAMNAMEMAXLENGHT));
                    etTeamName.setSelection(TEAMNAMEMAXLENGHT);
                }
            }
        });

        // Same trimming for the team size. Typing "123" shows the limit alert and leaves "12".
        etTeamNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String edt = etTeamNumber.getText().toString();
                if (edt.length() > TEAMNUMBERMAXLENGTH) {
                    DidaDialogUtils.showAlert(CreateGameActivitySecond.this, App.getInstance().getString(R.string.str_team_number_limit));
                    etTeamNumber.setText(edt.substring(0, TEAMNUMBERMAXLENGTH));
                    etTeamNumber.setSelection(TEAMNUMBERMAXLENGTH);
                }
            }
        });
    }

    /**
     * Only toggles the cost row. etCost keeps any typed value, and submit reads it only while the
     * box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            rlCost.setVisibility(View.VISIBLE);
        } else {
            rlCost.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:

                // Fields are copied into request before validate runs, so request holds the typed
                // values even when submission is rejected.
                request.setTeamName(etTeamName.getText().toString());
                String cntStr = etTeamNumber.getText().toString();
                // An empty size is skipped here and left for validate to reject. isDigitsOnly
                // rules out signs and other characters, and the two-digit limit keeps parseInt in
                // range.
                if (!TextUtils.isEmpty(cntStr)) {
                    if (!TextUtils.isDigitsOnly(cntStr)) {
                        DidaDialogUtils.showAlert(this, R.string.str_no_digits);
                        return;
                    }

                    int cnt = Integer.parseInt(cntStr);
                    // Sizes below 2 are rejected. For example, "1", "0" and "00" all fail here.
                    if (cnt < TWO) {
                        DidaDialogUtils.showAlert(this, App.getInstance().getResources().getString(R.string.str_prompt_less_than, TWO));
                        return;
                    }
                    // When editing, the new limit cannot drop below the members already on either
                    // side. For example, with 8 joined players, a limit of 6 is refused.
                    if(isEditGame && 0 != cnt && (request.getTeamUserCnt() > cnt || request.getChallengeTeamUserCnt() > cnt)){
                        DidaDialogUtils.showAlert(this, R.string.str_game_fail_limit);
                        return;
                    }
                    request.setLimits(cnt);
                }

                request.setCellPhone(etPhone.getText().toString());
                request.setSummary(tvDescription.getText().toString());
                // The fee is written only when the box is checked and the field is non-empty. When
                // unchecked, the fee is cleared to 0, which means online pay is off.
                if (cbOpenOnlinePay.isChecked() && !TextUtils.isEmpty(etCost.getText()))
                    request.setOnlinePay(Integer.valueOf(etCost.getText().toString()));
                else if (!cbOpenOnlinePay.isChecked())
                    request.setOnlinePay(0);

                // validate reports only the first failing check. Nothing is sent unless it returns
                // true.
                if (validate()) {

                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }

                    GameApiService api = RestClient.getGameApiService();
                    // Edit sends request to its existing id. Create first attaches the circle id
                    // as the group.
                    if (isEditGame) {
                        api.putGame(DidaLoginUtils.getToken(), request, request.getId())
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(this) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        if (waitingDlg != null && waitingDlg.isShowing()) waitingDlg.dismiss();
                                        // Posts the edit event so subscribers to GameDetailEvent
                                        // can refresh before the confirmation appears.
                                        EventBus.getDefault().post(GameDetailEvent.EDITGAME);
                                        DidaDialogUtils.showAlertWithConfirm(CreateGameActivitySecond.this, "编辑球局成功", null, false);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (waitingDlg != null && waitingDlg.isShowing()) waitingDlg.dismiss();
                                    }
                                });
                    } else {
                        request.setGroupId(circleId);
                        api.createGame(DidaLoginUtils.getToken(), request)
                                .compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponseGetGameDetails>(this) {
                                    @Override
                                    public void onSuccess(ResponseGetGameDetails reponse) {
                                        // The created game from the response is either returned as
                                        // "chat_game_detail" or used for its id in the details
                                        // intent.
                                        Game gameActivity = reponse.getItem();
                                        if (waitingDlg != null && waitingDlg.isShowing())
                                            waitingDlg.dismiss();
                                        EventBus.getDefault().post(GameDetailEvent.CREATEGAME);
                                        if (sendMessage) {
                                            Intent intent = new Intent();
                                            intent.putExtra("chat_game_detail", gameActivity);
                                            setResult(RESULT_OK, intent);
                                            Toast.makeText(CreateGameActivitySecond.this, "创建球局成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Intent intent = new Intent(CreateGameActivitySecond.this, GameDetailsActivity.class);
                                            intent.putExtra("param_game_id", gameActivity.getId());
                                            DidaDialogUtils.showAlertWithConfirm(CreateGameActivitySecond.this, "创建球局成功", intent, true);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (waitingDlg != null && waitingDlg.isShowing())
                                            waitingDlg.dismiss();
                                    }
                                });
                    }

                }
                break;
            case R.id.tv_description:
            case R.id.rl_description:
                // Passes the current description only when it is non-empty. The result returns
                // through onActivityResult with REQUEST_GAME_DESCRIPTION.
                Intent intent = new Intent(this, EditCreateGameDescriptionActivity.class);
                if (request != null && !TextUtils.isEmpty(tvDescription.getText())) {
                    intent.putExtra("param_game_description", tvDescription.getText().toString());
                }
                startActivityForResult(intent, REQUEST_GAME_DESCRIPTION);
                break;
            case R.id.tv_game_type:
                // Picks the game type from R.array.team_type. Index 0 sets matchActivity false and
                // index 1 sets it true; other indices change nothing, and the category field is
                // never touched here.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.game_type)
                        .setItems(R.array.team_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        tvGameType.setText("找球队");
                                        request.setMatchActivity(false);
                                        break;
                                    case 1:
                                        tvGameType.setText("约比赛");
                                        request.setMatchActivity(true);
                                        break;
                                }
                            }
                        })
                        .create();
                alertDialog.show();
                break;
        }
    }


    /**
     * Fetches the user's teams and proposes the first team's name. There is no onError override
     * here, so failures go to RxSubscriber's default handling and the field is left as it is.
     */
    private void chooseTeam() {

        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.getMyTeam(token)
                .compose(RxJavaHelper.<ResponseTeam>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTeam>(this) {
                    @Override
                    public void onSuccess(ResponseTeam responseTeam) {

                        ArrayList<Team> items = responseTeam.getItems();
                        if (null != items && responseTeam.getTotalItems() > 0) {
                            String name = items.get(0).getName();

                            // trim() never returns null, so this fills the name only when the
                            // field is blank after trimming and the first team has a non-null
                            // name.
                            if (!(null != etTeamName.getText().toString().trim() && !TextUtils.isEmpty(etTeamName.getText().toString().trim())) && null != name) {
                                etTeamName.setText(name);
                            }

                        }
                    }
                });
    }


    /**
     * Runs the checks in order: team name from request, team size from the field, phone from
     * request via isMobileNo, then a non-empty and non-zero fee only while online pay is checked.
     * The first failure shows its alert and returns false. For example, a checked box with fee "0"
     * fails on the last check.
     */
    private boolean validate() {
        boolean valid = false;
        if (TextUtils.isEmpty(request.getTeamName())) {
            DidaDialogUtils.showAlert(this, "请输入球队名称");
            etTeamName.requestFocus();
        } else if (TextUtils.isEmpty(etTeamNumber.getText())) {
            DidaDialogUtils.showAlert(this, "请输入球队人数");
            etTeamNumber.requestFocus();
        } else if (TextUtils.isEmpty(request.getCellPhone())
                || !DidaTextUtils.isMobileNo(request.getCellPhone())) {
            DidaDialogUtils.showAlert(this, "请正确输入手机号");
        } else if (cbOpenOnlinePay.isChecked() && TextUtils.isEmpty(etCost.getText())) {
            DidaDialogUtils.showAlert(this, "请输入球局费用");
        } else if (cbOpenOnlinePay.isChecked() && Integer.valueOf(etCost.getText().toString()) == 0) {
            DidaDialogUtils.showAlert(this, "球局费用不能为0");
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the description request updates the text. A cancelled editor
        // leaves the current description unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GAME_DESCRIPTION) {
            if (data != null) {
                tvDescription.setText(data.getStringExtra("param_game_description"));
            }
        }
    }
}
