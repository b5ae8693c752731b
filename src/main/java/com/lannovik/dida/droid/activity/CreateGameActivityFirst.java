/*
 * Collects the details of a game that is looking for a guest team and submits it to the game API.
 * It either builds a fresh Game with defaults or loads one passed in for editing. onCreate binds
 * the views first; then initData reads the intent extras and fills the shared request object
 * through initGameInfo, or through defaultValue plus initDate. Clicks open helper screens for the
 * gym, description, template and team, whose answers come back through onActivityResult and are
 * written into request and the views. On bt_next the form text is copied into request, checked by
 * validate and priced from the two cost fields, then sent with putGame when editing or createGame
 * otherwise.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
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
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类说明:编辑或创建球局详情上部分界面
 */
public class CreateGameActivityFirst extends DidaBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvBack;
    private TextView tvTemplate;
    private TextView tvGymName;
    private TextView tvStartTime;
    private EditText etPhone;
    private EditText etTeamName;
    private EditText etCost;
    private EditText etAreaCost;
    private TextView tvDescription;
    /**
     * Duration choices loaded in initView; each entry used here is parsed with Integer.valueOf as
     * a whole number of hours.
     */
    private String[] gameDurationItems;
    /**
     * The single Game that every handler reads and writes: it is created in defaultValue, or is
     * the passed-in or template Game itself, and is what gets sent on submit.
     */
    private Game request;
    private RelativeLayout rlCost;
    private RelativeLayout rlArea;
    private RelativeLayout rlOnlinePay;
    /**
     * When true, a successful create hands the new game back to the caller as a result instead of
     * offering its details screen.
     */
    private boolean sendMessage;
    /**
     * Sent as the group id of a new game; it is 0 when the intent carries no circle id.
     */
    private long circleId;
    //是否为编辑球局
    private boolean isEditGame = false;
    /**
     * Set from the intent or from a chosen template; initGameInfo copies it into request by
     * reference.
     */
    private Game gameToEdit;
    private boolean isTemplate;
    /**
     * Pickers and dialog from the most recently opened start-time dialog; getDateTimeTitle reads
     * the two pickers, so it only works once tv_start_time has been clicked.
     */
    private DatePicker datePickerStart;
    private TimePicker timePickerStart;
    private AlertDialog dialogStart;
    private CheckBox cbOpenOnlinePay;
    /**
     * Created on the first submit and reused afterwards; every network callback below dismisses it
     * if it is showing.
     */
    private Dialog waitingDlg;
    private String strTimeHour;
    //发布球局的俱乐部id
    private long clubId = -1;

    public static final String PARAM_GAME_INSTANCE = "param_game_instance";
    public static final String PARAM_GAME_REQUEST = "param_game_request";
    public static final String PARAM_GAME_CIRCLE_ID = "param_game_circle_id";
    public static final String PARAM_SEND_MESSAGE = "param_send_message";
    public static final String PARAM_IS_MODE_EDIT = "param_is_edit";
    public static final String PARAM_GYM_INSTANCE = "param_gym_instance";
    public static final String PARAM_IS_TEMPLATE = "param_is_template";
    public static final String PARAM_IS_CLUB = "param_is_club";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; their values
     * differ so each answer can be told apart.
     */
    private static final int REQUEST_PICK_GYM = 0x15e;
    private static final int REQUEST_CREATE_GAME = 0x15f;
    private static final int REQUEST_SELECT_TEMPLATE = 0x160;
    private static final int REQUEST_GAME_DESCRIPTION = 10;

    private static final int GameNameMaxLength = 24;
    private static final int START_TIME = 0;
    private static final int EDN_TIME = 5;
    private static final String DATE_FORMAT_YEAR_TO_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    /**
     * Index into gameDurationItems used for every default end time, in initDate and in the
     * start-time dialog.
     */
    private static final int DEFAULT_GAME_DURATION_ITEM = 2;
    /**
     * Compared against the resultCode, not the requestCode, in onActivityResult when the team
     * picker returns.
     */
    private static final int REQUESTCODE = 100;
    public static final String TEAMLIST = "team_list";
    public static final String TEAMNAME = "team_name";
    /**
     * Static, so one value is shared by every instance and kept between launches; it is only
     * written when the club id extra is present.
     */
    public static boolean isClub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game_first);
        // initView must run first, because initData writes into the views it finds and initDate
        // reads gameDurationItems, which initView loads.
        initView();
        initData();
    }

    private void initData() {
        strTimeHour = App.getInstance().getString(R.string.str_time_hour);
        // Reset so that a Game is only shown for editing when this intent carries one.
        gameToEdit = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra(PARAM_GAME_INSTANCE)) {
                gameToEdit = (Game) getIntent().getSerializableExtra(
                        PARAM_GAME_INSTANCE);
            }
            sendMessage = getIntent().getBooleanExtra(PARAM_SEND_MESSAGE,
                    false);
            circleId = getIntent().getLongExtra(PARAM_GAME_CIRCLE_ID, 0);
            isEditGame = getIntent().getBooleanExtra(PARAM_IS_MODE_EDIT, false);
            isTemplate = getIntent().getBooleanExtra(PARAM_IS_TEMPLATE, false);
            //查找俱乐部获取俱乐部id
            if (getIntent().hasExtra(ClubDetailActivity.PARAM_CLUB_ID)) {
                // Without the club id extra, clubId keeps its field default of -1.
                clubId = getIntent().getLongExtra(ClubDetailActivity.PARAM_CLUB_ID, -1);
                isClub = getIntent().getBooleanExtra(PARAM_IS_CLUB, false);
            }
        }
        // Starts an asynchronous team fetch; the name arrives later and only lands in an empty
        // team field.
        chooseTeam();
        if (isEditGame) {
            tvBack.setText(R.string.str_edit_game);
            tvTemplate.setVisibility(View.GONE);

            // Edit mode needs a Game; without one an alert is shown and the form is left unfilled.
            if (gameToEdit == null) {
                DidaDialogUtils.showAlert(this, R.string.str_data_error);
                return;
            }

        } else {
            tvTemplate.setVisibility(View.GONE);

            tvBack.setText(R.string.str_create_game);
        }
        // A passed-in Game is reused as request; otherwise a new one is built with defaults and
        // default times.
        if (gameToEdit != null) {
            initGameInfo();
        } else {
            defaultValue();
        }

        // Every game from this screen gets this category, overriding whatever a passed-in Game
        // held.
        request.setCategory(Game.CATEGORY_LOOKING_FOR_GUEST_TEAM);
    }

    /**
     * Sets a default start at the next whole hour and an end that many hours later, writing both
     * into request and the start into tvStartTime. At 14:37 the start becomes 15:00. At 23:20 the
     * hour is set to 24, which the lenient Calendar rolls into 00:00 of the next day, so the date
     * follows. The end adds the hours of the default duration entry; with an entry of 2, a 15:00
     * start ends at 17:00, and an end past midnight moves the end date forward.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        StringBuffer sbDate = new StringBuffer();
        String startDate = String.format(Locale.CHINA, "%d-%02d-%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        String startTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                0);
        request.setBeginDate(startDate);
        request.setBeginTime(startTime);

        sbDate.append(startDate);
        sbDate.append(" ");
        sbDate.append(startTime);
        tvStartTime.setText(sbDate.toString());

        // Cloned so adding the duration moves only the end, not the start calendar.
        Calendar endCalendar = (Calendar) calendar.clone();
        endCalendar.add(Calendar.HOUR_OF_DAY, Integer.valueOf(gameDurationItems[DEFAULT_GAME_DURATION_ITEM]));
        request.setEndDate(String.format(Locale.CHINA, "%d-%02d-%02d",
                endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.DAY_OF_MONTH)));
        String endTime = String.format("%02d:%02d",
                endCalendar.get(Calendar.HOUR_OF_DAY),
                0);
        request.setEndTime(endTime);
    }

    /**
     * Builds a new Game for create mode, prefilled from a gym passed in the intent and the user's
     * phone, with whole field and public visibility, then sets the pay rows and default times.
     */
    private void defaultValue() {
        request = new Game();

        // Without a gym extra no gym fields are set here; the gym picker fills them later.
        if (getIntent().hasExtra(PARAM_GYM_INSTANCE)) {
            Gym gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM_INSTANCE);
            request.setGymId(gym.getId());
            request.setGymName(gym.getName());
            request.setLatitude(gym.getLatitude());
            request.setLongitude(gym.getLongitude());
            request.setAddress(gym.getAddress());
        }
        tvGymName.setText(request.getGymName());
        request.setHalfField(Game.FIELD_ALL);
        request.setCategory(Game.CATEGORY_LOOKING_FOR_GUEST_TEAM);
        request.setMatchActivity(false);
        request.setCellPhone(DidaLoginUtils.getContact().getPhone());
        request.setVisibility(Game.VISIBILITY_PUBLIC);
        request.setSummary("");

        //默认获取球队名称
        chooseTeam();
        // Checking the box runs onCheckedChanged, which also shows rlArea, because initView has
        // already registered this activity as its listener.
        cbOpenOnlinePay.setChecked(true);//默认开启在线支付
        //默认展示球局费用
        rlCost.setVisibility(View.VISIBLE);
        etCost.setText("");
        etAreaCost.setText("");


        etPhone.setText(DidaLoginUtils.getContact().getPhone());
        Contact contact = DidaLoginUtils.getContact();
        // A missing contact is replaced by an empty one so the verify type check below can run.
        if (contact == null) {
            contact = new Contact();
        }
        // The pay rows stay visible when the cached share config turns online pay on or the
        // contact's verify type is 4. Otherwise they are hidden and the box is unchecked, which
        // also hides rlArea through the listener.
        ShareConfig shareConfig = SPUtil.getObject("1018", ShareConfig.class);
        if (shareConfig != null && shareConfig.isOnlinePayOn()) {
            rlOnlinePay.setVisibility(View.VISIBLE);
            rlCost.setVisibility(View.VISIBLE);
        } else {
            if (4 == contact.getVerifyType()) {
                rlOnlinePay.setVisibility(View.VISIBLE);
                rlCost.setVisibility(View.VISIBLE);
            } else {
                rlOnlinePay.setVisibility(View.GONE);
                rlCost.setVisibility(View.GONE);
                cbOpenOnlinePay.setChecked(false);
            }
        }


        // Runs last, once request exists, because it writes the default begin and end into it.
        initDate();
    }

    /**
     * Shows an existing Game, either the one being edited or a chosen template, and makes it the
     * request itself, so later changes alter that same object.
     */
    private void initGameInfo() {
        request = gameToEdit;
        tvGymName.setText(request.getGymName());

        // Begin and end times are cut to their first five characters, so they must hold at least
        // HH:mm; a stored 19:00:00 becomes 19:00.
        String duration = DidaTimeUtils.endCalendarToDuration(request.getBeginDate(), request.getBeginTime().substring(0, 5), request.getEndDate(), request.getEndTime().substring(0, 5));
        int selected = (int) (Float.parseFloat(duration) / 0.5);
        if (selected < 2) {
            selected = 2 + 1;
        }
        tvStartTime.setText(request.getBeginDate() + " "
                + request.getBeginTime().substring(0, 5));
        etTeamName.setText(request.getTeamName());

        etPhone.setText(request.getCellPhone());

        tvDescription.setText(request.getSummary());

        int onlinePay = request.getRefereeFee();
        int areaPay = request.getCourtCost();

        // A court cost above zero is read as online pay being on: the box is checked and both
        // stored amounts are shown, with etCost holding the referee fee. At zero the cost row is
        // hidden while the online pay row stays visible.
        if (areaPay > 0) {
            cbOpenOnlinePay.setChecked(true);
            rlCost.setVisibility(View.VISIBLE);
            etCost.setText(String.valueOf(onlinePay));
            etAreaCost.setText(String.valueOf(areaPay));
        } else {
            cbOpenOnlinePay.setChecked(false);
            rlCost.setVisibility(View.GONE);
            rlOnlinePay.setVisibility(View.VISIBLE);
        }

        // An edited game keeps its pay choice and referee fee fixed; only a new or template game
        // lets them be changed.
        if (isEditGame) {
            cbOpenOnlinePay.setEnabled(false);
            etCost.setEnabled(false);
        } else {
            cbOpenOnlinePay.setEnabled(true);
            etCost.setEnabled(true);
            etAreaCost.setEnabled(true);
        }
        Contact contact = DidaLoginUtils.getContact();
        // For a template, the pay rows are hidden and the box unchecked only when a share config
        // is cached, it turns online pay off and the verify type is not 4.
        if (isTemplate) {
            ShareConfig shareConfig = SPUtil.getObject("1018", ShareConfig.class);
            if (shareConfig != null && !shareConfig.isOnlinePayOn()) {
                if (4 != contact.getVerifyType()) {
                    rlOnlinePay.setVisibility(View.GONE);
                    rlCost.setVisibility(View.GONE);
                    cbOpenOnlinePay.setChecked(false);
                }
            }
        }
    }

    /**
     * Binds every view and click listener, clears the cost fields and loads the duration entries;
     * it reads no intent data.
     */
    private void initView() {

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTemplate = (TextView) findViewById(R.id.tv_template);
        tvGymName = (TextView) findViewById(R.id.tv_gym_name);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        Button btNext = (Button) findViewById(R.id.bt_next);
        cbOpenOnlinePay = (CheckBox) findViewById(R.id.cb_open_online_pay);
        rlOnlinePay = (RelativeLayout) findViewById(R.id.rl_online_pay);
        rlCost = (RelativeLayout) findViewById(R.id.rl_cost);
        rlArea = (RelativeLayout) findViewById(R.id.rl_area);
        etCost = (EditText) findViewById(R.id.et_cost);
        etAreaCost = (EditText) findViewById(R.id.et_area_cost);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etTeamName = (EditText) findViewById(R.id.et_team_name);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        RelativeLayout rlDescription = (RelativeLayout) findViewById(R.id.rl_description);
        etTeamName.setOnClickListener(this);
        rlDescription.setOnClickListener(this);
        tvDescription.setOnClickListener(this);
        cbOpenOnlinePay.setOnCheckedChangeListener(this);
        tvBack.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);
        tvGymName.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        btNext.setOnClickListener(this);

        rlCost.setVisibility(View.VISIBLE);
        etPhone.setText(DidaLoginUtils.getContact().getPhone());

        etCost.setText("");

        etAreaCost.setText("");

        gameDurationItems = App.getInstance().getResources()
                .getStringArray(R.array.spinner_game_duration);

    }

    /**
     * Dispatches clicks by view id; each screen opened for a result is handled in onActivityResult
     * under the matching code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_description:
            case R.id.rl_description:
                Intent desintent = new Intent(this,
                        EditCreateGameDescriptionActivity.class);
                // The current description is passed along only when it is non-empty, so the editor
                // opens blank otherwise.
                if (request != null
                        && !TextUtils.isEmpty(tvDescription.getText())) {
                    desintent.putExtra("param_game_description",
                            tvDescription.getText().toString());
                }
                startActivityForResult(desintent, REQUEST_GAME_DESCRIPTION);
                break;
            case R.id.tvBack:
                finish();
                break;
            case R.id.tv_template:
                Intent intent = new Intent(this, GameTemplateActivity.class);
                intent.putExtra("param_game_type", 4);
                startActivityForResult(intent, REQUEST_SELECT_TEMPLATE);
                break;
            case R.id.tv_gym_name:
                Intent intentGym = new Intent(this, SearchGymForGameActivity.class);
                // The gym search opens prefilled with the gym name shown now.
                if (tvGymName.getText() != null) {
                    intentGym.putExtra("param_prefill_name", tvGymName.getText().toString());
                }
                startActivityForResult(intentGym, REQUEST_PICK_GYM);
                break;
            case R.id.tv_start_time:
                String strStartTime = "";
                if (tvStartTime.getText() != null) {
                    strStartTime = tvStartTime.getText().toString();
                }
                // An empty start text gives now with the hour moved one ahead and minute 0, so at
                // 14:37 the pickers show 15:00. A non-empty text keeps its own hour and minute, or
                // now's if it cannot be parsed.
                Calendar startTimecalendar = getCalendar(strStartTime, DATE_FORMAT_YEAR_TO_MINUTE);
                int startTimeHour;
                if (TextUtils.isEmpty(strStartTime)) {
                    startTimeHour = startTimecalendar.get(Calendar.HOUR_OF_DAY) + 1;
                } else {
                    startTimeHour = startTimecalendar.get(Calendar.HOUR_OF_DAY);
                }
                int startTimeMinute;
                if (TextUtils.isEmpty(strStartTime)) {
                    startTimeMinute = 0;
                } else {
                    startTimeMinute = startTimecalendar.get(Calendar.MINUTE);
                }

                View viewStart = View.inflate(this, R.layout.dialog_date_time, null);
                datePickerStart = (DatePicker) viewStart.findViewById(R.id.date_picker);
                timePickerStart = (TimePicker) viewStart.findViewById(R.id.time_picker);
                // Passing this makes onDateChanged refresh the dialog title whenever the date
                // changes.
                datePickerStart.init(startTimecalendar.get(Calendar.YEAR),
                        startTimecalendar.get(Calendar.MONTH),
                        startTimecalendar.get(Calendar.DAY_OF_MONTH), this);

                if (datePickerStart != null) {
                    try {
                        // Each picker column gets a sixth of the screen width less 32dp; on a
                        // 1080px screen at 3x density that is (1080 - 96) / 6 = 164px.
                        int maxWidth = DeviceUtils.getWidthPixels() - DeviceUtils.dp2px(App.getInstance().getContext(), 32);
                        int widthNumberPicker = maxWidth / 6;
                        //改变datepicker大小  
                        LinearLayout llDatePicker = (LinearLayout) findNumberPickerParent(datePickerStart);
                        if (llDatePicker != null) {
                            for (int i = 0; i < llDatePicker.getChildCount(); i++) {
                                NumberPicker numPicker = (NumberPicker) llDatePicker.getChildAt(i);
                                LinearLayout.LayoutParams numPickerParams = new LinearLayout.LayoutParams(widthNumberPicker, ViewGroup.LayoutParams.WRAP_CONTENT);
                                numPickerParams.leftMargin = 0;
                                numPickerParams.rightMargin = 6;
                                numPicker.setLayoutParams(numPickerParams);
                            }
                        }

                        //改变timepicker大小  
                        LinearLayout llTimePicker = (LinearLayout) findNumberPickerParent(timePickerStart);
                        if (llTimePicker != null) {
                            for (int i = 0; i < llTimePicker.getChildCount(); i++) {
                                NumberPicker numPicker = (NumberPicker) llTimePicker.getChildAt(i);
                                LinearLayout.LayoutParams numPickerParams = new LinearLayout.LayoutParams(widthNumberPicker, ViewGroup.LayoutParams.WRAP_CONTENT);
                                numPickerParams.leftMargin = 0;
                                numPickerParams.rightMargin = 6;
                                numPicker.setLayoutParams(numPickerParams);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while resizing, such as a child that is not a NumberPicker,
                        // is only printed, and the dialog still opens with default sizes.
                        e.printStackTrace();
                    }
                }

                // 24-hour mode, so the hour set below is taken as 0 to 23.
                timePickerStart.setIs24HourView(true);
                timePickerStart.setCurrentHour(startTimeHour);
                timePickerStart.setCurrentMinute(startTimeMinute);

                dialogStart = new AlertDialog.Builder(this)
                        .setTitle(getDateTimeTitle())
                        .setView(viewStart)
                        .setPositiveButton("确  定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        StringBuffer sbStart = new StringBuffer();
                                        String startDate = String.format(
                                                "%d-%02d-%02d",
                                                datePickerStart.getYear(),
                                                datePickerStart.getMonth() + 1,
                                                datePickerStart.getDayOfMonth());
                                        String startTime = String.format(
                                                "%02d:%02d",
                                                timePickerStart.getCurrentHour(),
                                                timePickerStart.getCurrentMinute());
                                        // The end follows the new begin with the default
                                        // duration, as initDate sets it. The past-start rule is
                                        // checked by validate when bt_next is pressed.
                                        request.setBeginDate(startDate);
                                        request.setBeginTime(startTime);
                                        Calendar endCalendar = Calendar.getInstance();
                                        endCalendar.set(datePickerStart.getYear(),
                                                datePickerStart.getMonth(),
                                                datePickerStart.getDayOfMonth(),
                                                timePickerStart.getCurrentHour(),
                                                timePickerStart.getCurrentMinute());
                                        // Adding hours carries into the date: a 22:30 start with a
                                        // duration entry of 2 ends at 00:30 on the next day.
                                        endCalendar.add(Calendar.HOUR_OF_DAY,
                                                Integer.valueOf(gameDurationItems[DEFAULT_GAME_DURATION_ITEM]));
                                        request.setEndDate(String.format(
                                                "%d-%02d-%02d",
                                                endCalendar.get(Calendar.YEAR),
                                                endCalendar.get(Calendar.MONTH) + 1,
                                                endCalendar.get(Calendar.DAY_OF_MONTH)));
                                        request.setEndTime(String.format("%02d:%02d",
                                                endCalendar.get(Calendar.HOUR_OF_DAY),
                                                endCalendar.get(Calendar.MINUTE)));

                                        sbStart.append(startDate);
                                        sbStart.append(" ");
                                        sbStart.append(startTime);
                                        tvStartTime
                                                .setText(sbStart.toString());
                                        dialog.cancel();
                                    }
                                }).show();

                break;
            case R.id.et_team_name:
                // Team list fetch for the team picker; nothing opens when the user has no teams.
                final GameApiService gameApiService = RestClient.getGameApiService();
                String token = DidaLoginUtils.getToken();
                gameApiService.getMyTeam(token)
                        .compose(RxJavaHelper.<ResponseTeam>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseTeam>(this) {
                            @Override
                            public void onSuccess(ResponseTeam responseTeam) {

                                ArrayList<Team> result = responseTeam.getItems();

                                if (result != null && responseTeam.getTotalItems() > 0) {

                                    if (result != null && responseTeam.getTotalItems() >= 0) {
                                        Intent intent = new Intent(CreateGameActivityFirst.this, MyMangerClubActivity.class);
                                        intent.putExtra(TEAMLIST, result);
                                        // The picked team comes back in onActivityResult under
                                        // resultCode REQUESTCODE.
                                        startActivityForResult(intent, REQUESTCODE);
                                    }
                                }
                            }
                        });
                break;

            case R.id.bt_next:
                // Form text is copied into request first because validate checks request, not the
                // views.
                request.setCellPhone(etPhone.getText().toString());
                request.setSummary(tvDescription.getText().toString());
                request.setGymName(tvGymName.getText().toString());
                request.setTeamName(etTeamName.getText().toString());
                // The game name is the team name followed by a fixed suffix.
                request.setName(etTeamName.getText().toString() + "等待应战");

                if (validate()) {

                    //从俱乐部发布球局保存俱乐部id

                    if (clubId != -1) {
                        // A launch from a club submits the club id as the team id.
                        request.setTeamId(clubId);
                    }
                    //开启在线支付时，场地费用记为courtCost，在线支付总额为场地费用加etCost中的费用
                    if (cbOpenOnlinePay.isChecked() && TextUtils.isEmpty(etAreaCost.getText()) == false) {
                        // The fields must hold whole numbers, as Integer.valueOf throws on other
                        // text. With 50 in etAreaCost and 10 in etCost, courtCost is 50, onlinePay
                        // 60 and refereeFee 10. With etCost empty, onlinePay is 50 and the referee
                        // fee keeps its earlier value.
                        request.setCourtCost(Integer.valueOf(etAreaCost.getText().toString()));
                        if (!TextUtils.isEmpty(etCost.getText())) {
                            request.setOnlinePay(Integer.valueOf(etAreaCost.getText().toString()) + Integer.valueOf(etCost.getText().toString()));
                            request.setRefereeFee(Integer.valueOf(etCost.getText().toString()));
                        } else {
                            request.setOnlinePay(Integer.valueOf(etAreaCost.getText().toString()));
                        }


                    }
                    // The waiting dialog is created once and shown again on later submits.
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }
                    GameApiService geGameApiService = RestClient.getGameApiService();
                    if(isEditGame){
                        // Editing updates the game under its own id; success posts EDITGAME on the
                        // event bus and shows a confirmation.
                        geGameApiService.putGame(DidaLoginUtils.getToken(), request, request.getId())
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(this) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                            waitingDlg.dismiss();
                                        }
                                        EventBus.getDefault().post(GameDetailEvent.EDITGAME);
                                        DidaDialogUtils.showAlertWithConfirm(CreateGameActivityFirst.this,
                                                "编辑球局成功", null, false);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                            waitingDlg.dismiss();
                                        }
                                    }
                                });
                    }else{
                        // A new game is tied to the circle id from the intent.
                        request.setGroupId(circleId);
                        geGameApiService.createGame(DidaLoginUtils.getToken(), request)
                                .compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponseGetGameDetails>(this) {
                                    @Override
                                    public void onSuccess(ResponseGetGameDetails reponse) {

                                        Game game = reponse.getItem();
                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                            waitingDlg.dismiss();
                                        }
                                        EventBus.getDefault().post(GameDetailEvent.CREATEGAME);
                                        // In send-message mode the created game goes back to the
                                        // caller under chat_game_detail and the screen closes;
                                        // otherwise the confirmation carries an intent for the
                                        // game's details screen.
                                        if (sendMessage) {
                                            Intent intent = new Intent();
                                            intent.putExtra("chat_game_detail", game);
                                            CreateGameActivityFirst.this.setResult(RESULT_OK, intent);
                                            Toast.makeText(CreateGameActivityFirst.this, "创建球局成功", Toast.LENGTH_SHORT).show();
                                            CreateGameActivityFirst.this.finish();
                                        } else {
                                            Intent intent = new Intent(CreateGameActivityFirst.this,
                                                    GameDetailsActivity.class);
                                            intent.putExtra("param_game_id",
                                                    game.getId());
                                            DidaDialogUtils.showAlertWithConfirm(CreateGameActivityFirst.this,
                                                    "创建球局成功", intent, true);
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
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks request and the pay fields in order and stops at the first problem, showing its alert
     * and returning false. A checked pay box needs a non-zero whole number in etAreaCost. The
     * start is rebuilt from begin date and time; a start before now fails, while one that cannot
     * be parsed passes.
     */
    private boolean validate() {

        if (request.getGymId() <= 0) {
            DidaDialogUtils.showAlert(this, "请选择场馆");
        } else if (TextUtils.isEmpty(request.getBeginDate())) {
            DidaDialogUtils.showAlert(this, "请选择开始日期");
        } else if (TextUtils.isEmpty(request.getBeginTime())) {
            DidaDialogUtils.showAlert(this, "请选择开始时间");
        } else if (TextUtils.isEmpty(request.getCellPhone())
                || !DidaTextUtils.isMobileNo(request.getCellPhone())) {
            DidaDialogUtils.showAlert(this, "请正确输入手机号");
        } else if (TextUtils.isEmpty(request.getTeamName())) {
            DidaDialogUtils.showAlert(this, "请输入球队名称");
            etTeamName.requestFocus();
        } else if (cbOpenOnlinePay.isChecked() && TextUtils.isEmpty(etAreaCost.getText())) {
            DidaDialogUtils.showAlert(this, "请输入球局费用");
        } else if (cbOpenOnlinePay.isChecked() && Integer.valueOf(etAreaCost.getText().toString()) == 0) {
            DidaDialogUtils.showAlert(this, "球局费用不能为0");
        } else {
            Date startDate = DidaTimeUtils.getFormatDate(request.getBeginDate() + " " + request.getBeginTime(), DATE_FORMAT_YEAR_TO_MINUTE);
            if (startDate != null && startDate.before(new Date())) {
                DidaDialogUtils.showAlert(this, "球局已开始");
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Only RESULT_OK answers are matched by request code; the team picker's answer is recognised
     * by resultCode REQUESTCODE instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATE_GAME:
                    // An edit reports success without data, a send-message launch forwards the
                    // returned data, and the screen closes either way.
                    if (isEditGame) {
                        setResult(RESULT_OK);
                    } else if (sendMessage) {
                        setResult(RESULT_OK, data);
                    }
                    finish();
                    break;
                case REQUEST_PICK_GYM:
                    // The picked gym replaces every gym field of request, including its location,
                    // and the shown name.
                    if (data != null && data.hasExtra("param_result_picked_gym")) {
                        Gym gym = (Gym) data.getSerializableExtra("param_result_picked_gym");
                        if (gym != null) {
                            request.setGymId(gym.getId());
                            request.setGymName(gym.getName());
                            tvGymName.setText(gym.getName());
                            request.setAddress(gym.getAddress());
                            request.setLongitude(gym.getLongitude());
                            request.setLatitude(gym.getLatitude());
                        }
                    }
                    break;
                case REQUEST_SELECT_TEMPLATE:
                    if (data != null) {
                        if (data.hasExtra("param_game_instance")) {
                            gameToEdit = (Game) data
                                    .getSerializableExtra("param_game_instance");
                        }
                        // The template becomes request itself and the form is refilled from it;
                        // without the extra the previous gameToEdit is reused.
                        request = gameToEdit;
                        // 重新获取模板的球场值
                        initGameInfo();
                    }
                    break;
                case REQUEST_GAME_DESCRIPTION:
                    if (data != null) {
                        tvDescription
                                .setText(data.getStringExtra("param_game_description"));
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == REQUESTCODE && data != null) {
            // Only the field is updated; request takes the team name from it on submit.
            if (data.getSerializableExtra(TEAMNAME) != null) {
                Team myClub = (Team) data.getSerializableExtra(TEAMNAME);
                etTeamName.setText(myClub.getName());
            }
        }
    }

    /**
     * 得指定日期的Calendar，无法解析时取当前时间
     *
     * @param dateString 日期字符串
     * @param format     日期格式
     */
    private Calendar getCalendar(String dateString, String format) {
        Calendar calendar = Calendar.getInstance();
        Date date = DidaTimeUtils.getFormatDate(dateString, format);
        // When parsing gives null, the current time is used.
        if (date == null) {
            date = new Date();
        }
        calendar.setTime(date);
        return calendar;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        // The list position is stored unchanged as the half-field value, so position 0 is stored
        // as 0.
        request.setHalfField(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // With no selection the whole field is used.
        request.setHalfField(Game.FIELD_ALL);
    }

    // 递归查找直接包含NumberPicker的父布局
    private ViewGroup findNumberPickerParent(ViewGroup viewGroup) {
        // Depth-first: children are scanned in order and the first group with a NumberPicker as a
        // direct child is returned; null comes back when none is found or viewGroup is null.
        if (viewGroup != null) {
            for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    return viewGroup;
                } else if (child instanceof ViewGroup) {
                    ViewGroup result = findNumberPickerParent((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }

        return null;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // The dialog is null until the first start-time dialog is built, so early calls only skip
        // the title update.
        if (dialogStart != null) {
            dialogStart.setTitle(getDateTimeTitle());
        }
    }

    /**
     * Reads both pickers rather than the changed values, so the title reflects the whole current
     * pick as a date plus weekday name in Chinese.
     */
    private String getDateTimeTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePickerStart.getYear(), datePickerStart.getMonth(),
                datePickerStart.getDayOfMonth(),
                timePickerStart.getCurrentHour(),
                timePickerStart.getCurrentMinute());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EEEE",
                Locale.CHINA);
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // onDateChanged ignores its arguments, so these values only serve to refresh the title.
        onDateChanged(null, 0, 0, 0);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Both cost rows follow the box, so unchecking hides etCost and etAreaCost together and
        // bt_next then skips the pay amounts.
        if (isChecked) {
            rlCost.setVisibility(View.VISIBLE);
            rlArea.setVisibility(View.VISIBLE);

        } else {
            rlCost.setVisibility(View.GONE);
            rlArea.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the team field with the first team returned for the user, only while the field is
     * still empty, so a name typed or loaded before the reply is kept. The reply is observed on
     * the main thread, which lets it write to the view.
     */
    private void chooseTeam(){

        final GameApiService gameApiService = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        gameApiService.getMyTeam(token)
                .compose(RxJavaHelper.<ResponseTeam>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTeam>(this) {
                    @Override
                    public void onSuccess(ResponseTeam responseTeam) {

                        ArrayList<Team> result = responseTeam.getItems();

                        if (result != null && responseTeam.getTotalItems() > 0) {
                            String teamName = result.get(0).getName();

                            if (TextUtils.isEmpty(etTeamName.getText().toString().trim()) && null != teamName) {
                                etTeamName.setText(teamName);
                            }
                        }
                    }
                });


    }
}
