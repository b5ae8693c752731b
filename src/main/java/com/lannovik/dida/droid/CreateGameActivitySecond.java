/*
 * Drives the second step of starting or editing a game entry, which is either a "约球局" game
 * (category 2) or a "找球队" team search (category 4). onCreate finds and wires the views in
 * initView, then initData reads the intent extras and fills the form either from the game being
 * edited or with defaults. One Game object, request, is shared by every handler: the type and
 * visibility dialogs change it, and submit copies the form into it, checks it in validate and
 * sends it through the REST service. The outcome is reported with an EventBus event, a result code
 * and a confirm alert, and the description is edited in a separate activity whose result comes
 * back through onActivityResult.
 */
package com.lannovik.dida.droid;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Game;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * 创建 约球局/ 找球队
 */
public class CreateGameActivitySecond extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Character cap for the player limit field; three characters allow values up to 999, and the
     * text watcher on etLimits cuts anything longer.
     */
    public static final int GAMENUMBERMAXLENGTH = 3;

    /**
     * Character cap for the team size field; two characters allow values up to 99.
     */
    public static final int TEAMNUMBERMAXLENGTH = 2;

    /**
     * Character cap for the team name field, enforced by its text watcher.
     */
    public static final int TEAMNAMEMAXLENGHT = 10;

    /**
     * Extra key used both to pass the current summary to the description editor and to read the
     * edited text back.
     */
    public static final String PARAM_DESCRIPTION = "description";
    /**
     * Request code for the description editor; onActivityResult acts only on results that carry
     * it.
     */
    private static final int REQUESTEDITDESCRIPTION = 10;
    /**
     * True while the form is in game mode (category 2) and false in team mode; submit uses it to
     * decide which inputs to read.
     */
    private boolean isGame;
    private TextView tvGameType;
    private LinearLayout llGameContent;
    private LinearLayout llTeamContent;
    private EditText etTeamName;
    private EditText etTeamNumber;
    private TextView tvPrivate;
    private EditText etLimits;
    private EditText etPhone;
    private Button btSubmit;
    /**
     * The Game sent on submit. It refers to the same object as gameToEdit, so every change is made
     * on the game passed in. It stays null when no game extra was passed, and then submit and the
     * type chooser do nothing.
     */
    private Game request;
    /**
     * Chooses between updating an existing game with putGame and creating a new one with
     * createGame.
     */
    private boolean isEditGame;
    private Game gameToEdit;
    /**
     * Created on the first submit and reused on later ones.
     */
    private Dialog waitingDlg;
    private RelativeLayout rlDescription;
    private TextView tvDescription;
    /**
     * Nonzero when the screen was opened for a fan circle; on create it becomes the game's group
     * id, and it selects the circle-specific visibility options. It stays 0 when the extra is
     * absent.
     */
    private long circleId;
    /**
     * When true, a successful create hands the new game back to the caller in the result intent
     * instead of offering to open its details.
     */
    private boolean sendMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into views that only initView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game_second);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }

    /**
     * Reads the launch extras and picks edit or create mode; either way it needs a Game extra,
     * because create mode also fills in a passed-in game.
     */
    private void initData() {
        if (getIntent() != null) {
            // The hasExtra checks keep the field defaults (false and 0) when the caller leaves out
            // these extras.
            if (getIntent().hasExtra("param_send_message")) {
                sendMessage = getIntent().getBooleanExtra("param_send_message", false);
            }
            if (getIntent().hasExtra("param_game_circle_id")) {
                circleId = getIntent().getLongExtra("param_game_circle_id", 0);
            }
        }
        isEditGame = getIntent().getBooleanExtra("param_is_edit", false);
        if (getIntent().hasExtra("param_game_to_edit")) {
            gameToEdit = (Game) getIntent().getSerializableExtra("param_game_to_edit");
        }
        // request is set to the same object even in create mode, so the game passed in serves as
        // the template for the new one.
        request=gameToEdit;
        // Without a game there is nothing to fill: an alert is shown, the form stays empty and
        // request stays null.
        if (gameToEdit == null) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            if (isEditGame) {
                setTitle("编辑球局");
                initGameInfo();
                // Category 2 selects game mode; any other category, including 4, selects team
                // mode.
                if (gameToEdit != null && 2 == gameToEdit.getCategory()) {
                    isGame = true;
                } else {
                    isGame = false;
                }
            } else {
                // Create mode always starts in game mode with defaults.
                setTitle("发起球局");
                isGame = true;
                defaultValue();
            }
        }
    }

    /**
     * Fills the phone from the cached current user into both the field and request, and sets
     * category 2 and visibility 1. A submit made without opening the dialogs therefore sends a
     * public game with the user's phone.
     */
    private void defaultValue() {
        etPhone.setText(CacheFacade.getCurrentUserInfo(this).getPhone());
        request.setCategory(2);
        request.setVisibility(1);//默认公开
        request.setCellPhone(CacheFacade.getCurrentUserInfo(this).getPhone());
        btSubmit.setText("发起");
    }

    /**
     * Shows the inputs that match the game's category and fills them. Both categories use limits:
     * for category 4 it holds the team size, and for category 2 the player cap, so a limit of 5
     * shows as "5". Any other category leaves both sections as the layout defines them.
     */
    private void initGameInfo() {

        if (gameToEdit.getCategory() == 4) {
            tvGameType.setText("找球队");
            // initGameInfo runs after initView set the click listener, so this setClickable(false)
            // takes effect and the category cannot change while editing.
            tvGameType.setClickable(false);
            llGameContent.setVisibility(View.GONE);
            llTeamContent.setVisibility(View.VISIBLE);
            etTeamName.setText(gameToEdit.getTeamName());
            etTeamNumber.setText(gameToEdit.getLimits() + "");

        } else if (gameToEdit.getCategory() == 2) {
            tvGameType.setText("约球局");
            tvGameType.setClickable(false);
            llGameContent.setVisibility(View.VISIBLE);
            llTeamContent.setVisibility(View.GONE);
            // Visibility 0 shows the private label, and any other value shows the public one.
            tvPrivate.setText(gameToEdit.getVisibility() == 0 ? App.getInstance().getString(R.string.game_private) : App.getInstance().getString(R.string.game_public));
            etLimits.setText(gameToEdit.getLimits()+"");

        }
        etPhone.setText(gameToEdit.getCellPhone());
        tvDescription.setText(gameToEdit.getSummary());
        btSubmit.setText("保存");

    }

    private void initView() {
        tvGameType = (TextView) findViewById(R.id.tv_game_type);
        tvGameType.setOnClickListener(this);
        llGameContent = (LinearLayout) findViewById(R.id.ll_game_content);
        llTeamContent = (LinearLayout) findViewById(R.id.ll_team_content);
        etTeamName = (EditText) findViewById(R.id.et_team_name);
        etTeamNumber = (EditText) findViewById(R.id.et_team_number);
        tvPrivate = (TextView) findViewById(R.id.tv_private);
        tvPrivate.setOnClickListener(this);
        etLimits = (EditText) findViewById(R.id.et_limits);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);
        rlDescription = (RelativeLayout) findViewById(R.id.rl_description);
        rlDescription.setOnClickListener(this);

        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setOnClickListener(this);
        // The three watchers follow one pattern. When the text grows past its cap, they alert,
        // keep the first N characters and put the cursor at the end. The setText call fires the
        // watcher again, but the text is now at the cap, so that second pass does nothing. For
        // example, typing "abcdefghijk" becomes "abcdefghij" with the cursor at 10.
        etTeamName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String charSequence = etTeamName.getText().toString();
                if (charSequence.length() > TEAMNAMEMAXLENGHT) {
                    DidaDialogUtils.showAlert(CreateGameActivitySecond.this, App.getInstance().getString(R.string.str_team_name_limit));
                    etTeamName.setText(charSequence.substring(0, TEAMNAMEMAXLENGHT));
                    etTeamName.setSelection(TEAMNAMEMAXLENGHT);
                }
            }
        });
        // The same cut is applied to the team size at two characters.
        etTeamNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String charSequence = etTeamNumber.getText().toString();
                if (charSequence.length() > TEAMNUMBERMAXLENGTH) {
                    DidaDialogUtils.showAlert(CreateGameActivitySecond.this, App.getInstance().getString(R.string.str_team_number_limit));
                    etTeamNumber.setText(charSequence.substring(0, TEAMNUMBERMAXLENGTH));
                    etTeamNumber.setSelection(TEAMNUMBERMAXLENGTH);
                }
            }
        });
        // The same cut is applied to the player cap at three characters.
        etLimits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String charSequence = etLimits.getText().toString();
                if (charSequence.length() > GAMENUMBERMAXLENGTH) {
                    DidaDialogUtils.showAlert(CreateGameActivitySecond.this, App.getInstance().getString(R.string.str_game_number_limit));
                    etLimits.setText(charSequence.substring(0, GAMENUMBERMAXLENGTH));
                    etLimits.setSelection(GAMENUMBERMAXLENGTH);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                if (request == null) {
                    break;
                }
                // In team mode the team name is copied as it is. The team size is stored only if
                // it is non-empty and all digits; otherwise request keeps its previous limits.
                if (!isGame) {//找球队
                    request.setTeamName(etTeamName.getText().toString());
                    String charSequence = etTeamNumber.getText().toString();
                    if (!TextUtils.isEmpty(charSequence) && TextUtils.isDigitsOnly(charSequence)) {
                        request.setLimits(Integer.parseInt(charSequence));
                    }
                } else {
                    // In game mode the category is forced to 2. The trimmed limit text is parsed,
                    // so "12 " gives 12, and an empty field sends 0.
                    request.setCategory(2);
                    int number = 0;
                    String limitString = etLimits.getText().toString().trim();
                    if (!TextUtils.isEmpty(limitString)) {
                        number = Integer.parseInt(limitString);
                    }
                    request.setLimits(number);
                }
                // The summary and phone are read from the views on every submit, whichever mode is
                // active.
                request.setSummary(tvDescription.getText().toString());
                request.setCellPhone(etPhone.getText().toString().trim());
                // If validation fails nothing is sent, but request already holds the values copied
                // above.
                if (validate()) {
                    //上传服务器
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }
                    GameApiService api = RestClient.getGameApiService();
                    // The edit path sends the user token, the game and its id.
                    if (isEditGame) {//编辑
                        api.putGame(CacheFacade.getCurrentUser(this).getToken(), request, request.getId(), new Callback<Response>() {
                            @Override
                            public void failure(RetrofitError error) {
                                waitingDlg.dismiss();
                                DidaDialogUtils.showConnectionErrorAlert(CreateGameActivitySecond.this,error);
                            }

                            @Override
                            public void success(Response game, Response response) {
                                waitingDlg.dismiss();
                                // The EDITGAME event lets other subscribers refresh, and RESULT_OK
                                // tells the caller that the edit succeeded.
                                EventBus.getDefault().post(GameDetailEvent.EDITGAME);
                                DidaDialogUtils.showAlertWithConfirm(CreateGameActivitySecond.this, "编辑球局成功", null);
                                setResult(RESULT_OK);
                            }
                        });

                    } else {
                        // Attaches the new game to the circle, which is 0 when the screen was not
                        // opened from one.
                        request.setGroupId(circleId);
                        api.createGame(CacheFacade.getCurrentUser(this).getToken(), request, new Callback<ResponseGetGameDetails>() {
                            @Override
                            public void success(ResponseGetGameDetails reponse, Response response) {
                                // The server returns the created game, and its id is put into the
                                // intent that opens the details screen.
                                final Game gameActivity = reponse.getItem();
                                waitingDlg.dismiss();
                                EventBus.getDefault().post(GameDetailEvent.CREATEGAME);
                                Intent intent = new Intent(CreateGameActivitySecond.this, GameDetailsActivity.class);
                                intent.putExtra("param_game_id", gameActivity.getId());
                                // When sendMessage is set, the created game goes back to the
                                // caller under "chat_game_detail" and the details intent is not
                                // used. Otherwise the confirm alert receives the details intent.
                                if (sendMessage) {
                                    Intent data = new Intent();
                                    data.putExtra("chat_game_detail",gameActivity);
                                    setResult(RESULT_OK,data);
                                    DidaDialogUtils.showAlertWithConfirm(CreateGameActivitySecond.this, "创建球局成功", null);

                                } else {
                                    DidaDialogUtils.showAlertWithConfirm(CreateGameActivitySecond.this, "创建球局成功", intent, false);
                                    setResult(RESULT_OK);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                waitingDlg.dismiss();
                                DidaDialogUtils.showConnectionErrorAlert(CreateGameActivitySecond.this,error);
                            }
                        });
                    }
                }
                break;
            // Item 0 switches to game mode with category 2, and item 1 switches to team mode with
            // category 4. The same layout swap is done in initGameInfo.
            case R.id.tv_game_type:
                if (request == null) {
                    break;
                }
                AlertDialog gameType = new AlertDialog.Builder(this)
                        .setTitle(R.string.game_type)
                        .setItems(R.array.game_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0://约球局
                                        tvGameType.setText("约球局");
                                        llGameContent.setVisibility(View.VISIBLE);
                                        llTeamContent.setVisibility(View.GONE);
                                        request.setCategory(2);
                                        isGame = true;
                                        break;
                                    case 1://找球队
                                        tvGameType.setText("找球队");
                                        llGameContent.setVisibility(View.GONE);
                                        llTeamContent.setVisibility(View.VISIBLE);
                                        request.setCategory(4);
                                        isGame = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create();
                gameType.show();
                break;
            case R.id.tv_private:
                String[] stringArray;
                // Circle games use their own option labels, but index 0 still sets visibility 1
                // (public) and index 1 sets visibility 0 (private).
                if (circleId != 0) {//球迷圈使用单独的选项
                    stringArray = getResources().getStringArray(R.array.is_circle_game_private);
                } else {
                    stringArray = getResources().getStringArray(R.array.is_game_private);
                }
                AlertDialog gamePrivate = new AlertDialog.Builder(this)
                        .setTitle(R.string.game_private)
                        .setItems(stringArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0://公开
                                        tvPrivate.setText(App.getInstance().getString(R.string.game_public));
                                        request.setVisibility(1);
                                        break;
                                    case 1://私密
                                        tvPrivate.setText(App.getInstance().getString(R.string.game_private));
                                        request.setVisibility(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create();
                gamePrivate.show();
                break;
            // Both the row and its text open the editor. The current summary is passed along only
            // when it is non-empty, so the editor starts blank otherwise.
            case R.id.rl_description:
            case R.id.tv_description:
                Intent intent = new Intent(this, EditCreateGameDescriptionActivity.class);
                if (request != null && !TextUtils.isEmpty(request.getSummary())) {
                    intent.putExtra(PARAM_DESCRIPTION, request.getSummary());
                }
                startActivityForResult(intent, REQUESTEDITDESCRIPTION);
                break;
        }
    }

    /**
     * Returns false after showing an alert for the first failing check. The team name and team
     * size checks apply only when request has category 4; every category needs a phone that passes
     * isMobileNo.
     */
    private boolean validate() {
        boolean isValidate = false;
        if (request.getCategory() == 4) {//  找球队
            if (TextUtils.isEmpty(request.getTeamName())) {
                DidaDialogUtils.showAlert(this, "请输入球队名称");
                etTeamName.requestFocus();
                return isValidate;
            }
            // Checks the raw field text rather than the stored limits, so a team size that is not
            // all digits passes this check even though submit did not store it.
            if (TextUtils.isEmpty(etTeamNumber.getText())) {
                DidaDialogUtils.showAlert(this, "请输入球队人数");
                etTeamNumber.requestFocus();
                return isValidate;
            }
        }
        // The phone check shows an alert but does not move focus, unlike the team checks.
        if (TextUtils.isEmpty(request.getCellPhone())||!DidaTextUtils.isMobileNo(request.getCellPhone())) {
            DidaDialogUtils.showAlert(this, "请正确输入手机号");
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the description editor. The returned text updates the
        // label, which submit reads, and updates request as well; a result without extras is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == REQUESTEDITDESCRIPTION) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                tvDescription.setText(extras.getString(PARAM_DESCRIPTION));
                if (request != null) {
                    request.setSummary(extras.getString(PARAM_DESCRIPTION));
                }
            }
        }
    }
}
