/*
 * First step of creating or editing a game: collects the gym, game name, field size, start date
 * and time and a duration into one Game held in request, then passes it on to
 * CreateGameActivitySecond. onCreate sends users with no cached current user to LoginActivity;
 * otherwise initView binds views and loads the duration labels before initData reads the intent
 * extras and fills request. Click handlers open dialogs that update both the visible text and
 * request. Next runs validate, then setEndDateForRequest, and only then starts the second screen.
 * onActivityResult takes back the gym picked in the search screen, or finishes once the second
 * screen reports success.
 */
package com.lannovik.dida.droid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.model.Game;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every view click is routed to onClick by view id. The item-selection callbacks write the field
 * size into request, so request must exist before they fire.
 */
public class CreateGameActivityFirst extends DidaBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Extra keys shared with callers and with the second screen. PARAM_GAME_TO_EDIT carries the
     * Serializable Game both into this screen and out of it, for new games as well as edits.
     */
    public static final String PARAM_GYM_OF_GAME = "param_gym_of_game";
    public static final String PARAM_IS_MODE_EDIT = "param_is_edit";
    public static final String PARAM_GAME_TO_EDIT = "param_game_to_edit";
    public static final String PARAM_SEND_MESSAGE = "param_send_message";
    public static final String PARAM_GAME_CIRCLE_ID = "param_game_circle_id";

    /**
     * Longest name kept in the name field; the TextWatcher cuts longer input back to this many
     * characters.
     */
    private final static int GameNameMaxLength = 24;
    private final static String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    /**
     * Format of the text in tvStartTime and tvEndTime. getCalendar parses that text back with this
     * format when a picker reopens.
     */
    private final static String DATE_FORMAT_YEAR_TO_MINUTE = "yyyy-MM-dd HH:mm";
    /**
     * Index into gameDurationItems shown before the user picks a duration. Which label that is
     * depends on the spinner_game_duration array resource.
     */
    private final static int DEFAULT_GAME_DURATION_ITEM = 3;

    /**
     * Request codes that onActivityResult uses to tell the gym search apart from the second
     * creation screen.
     */
    private static final int REQUEST_PICK_GYM = 350;
    private static final int REQUEST_CREATE_GAME = 351;

    private TextView tvGymName;
    private TextView tvGameSpecifications;
    private TextView tvStartTime;
    private TextView tvGameDuration;
    private TextView tvEndTime;
    private EditText etGameName;
    private Button btNext;
    /**
     * Localized hour suffix appended to every duration label and stripped off again in
     * setEndDateForRequest before the number is parsed.
     */
    private String strTimeHour;

    public static final String FINISHACTIVITY = "finishFirstActivity";

    /**
     * The single Game that all handlers write into. It is created or assigned in initData and sent
     * to the next screen by Next.
     */
    private Game request;

    /**
     * In edit mode this is the same object as request, so changes made on this screen change the
     * game that was passed in.
     */
    private Game gameToEdit;

    private boolean isEditGame = false;
    private String[] gameDurationItems;
    /**
     * sendMessage and circleId are read from the intent and forwarded unchanged to the second
     * screen. sendMessage also decides whether that screen's result data is passed back.
     */
    private boolean sendMessage;
    private long circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a cached user the login screen opens and this activity finishes before inflating
        // its layout, so initView and initData never run.
        if (CacheFacade.getCurrentUser(this) == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_create_game_first);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // 实例化一个Intent Filter对象用于筛选Intent
            IntentFilter intentFilter = new IntentFilter();
            // 添加过滤行为
            intentFilter.addAction(FINISHACTIVITY);
            // initView must come first: initData writes into the text views and indexes
            // gameDurationItems, and initView sets both.
            initView();
            initData();
        }
    }

    private void initData() {
        // init variables
        if (getIntent() != null) {
            // The hasExtra checks keep the defaults false and 0 when a caller omits these extras.
            if (getIntent().hasExtra(PARAM_SEND_MESSAGE)) {
                sendMessage = getIntent().getBooleanExtra(PARAM_SEND_MESSAGE, false);
            }
            if (getIntent().hasExtra(PARAM_GAME_CIRCLE_ID)) {
                circleId = getIntent().getLongExtra(PARAM_GAME_CIRCLE_ID, 0);
            }

        }
        // 时 ，注意不同语言情况
        strTimeHour = App.getInstance().getString(R.string.str_time_hour);

        // === 编辑模式 ===
        isEditGame = getIntent().getBooleanExtra(PARAM_IS_MODE_EDIT, false);
        if (getIntent().hasExtra(PARAM_GAME_TO_EDIT)) {
            gameToEdit = (Game) getIntent().getSerializableExtra(PARAM_GAME_TO_EDIT);
        }
        if (isEditGame) {
            // Edit mode needs a game; a missing one shows an error and stops setup early.
            setTitle("编辑球局");
            // Edit mode without a game stops initialisation here. request is left empty and the
            // default duration is not shown.
            if (gameToEdit == null) {
                DidaDialogUtils.showAlert(this, R.string.str_data_error);
                request = new Game();
                return;
            }
        } else {
            setTitle("发起球局");
        }

        // 没有要编辑的球局时新建request, 把球馆信息写入request.
        request = gameToEdit;
        if (request == null) {
            request = new Game();
            // A gym passed by the caller prefills the gym fields. validate later requires a gym id
            // above 0.
            if (getIntent().hasExtra(PARAM_GYM_OF_GAME)) {
                Gym gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM_OF_GAME);
                request.setGymId(gym.getId());
                request.setGymName(gym.getName());
                request.setLatitude(gym.getLatitude());
                request.setLongitude(gym.getLongitude());
                request.setAddress(gym.getAddress());
            }
            // New games default to full field (0), the first choice in the field-size dialog.
            request.setHalfField(SPECIFICATIONSALL);
        }

        // 显示默认球局时长
        tvGameDuration.setText(gameDurationItems[DEFAULT_GAME_DURATION_ITEM] + strTimeHour);

        // === start initialize UI ===
        // 编辑模式
        if (gameToEdit != null) {
            // initGameInfo replaces the default duration label with the game's own duration and
            // fills every other field.
            initGameInfo();
        }
        // 发起球局，只填了球馆名称
        else if (gameToEdit == null && request.getGymId() > 0) {
            // A new game started from a gym only shows the gym name; the time fields stay empty.
            tvGymName.setText(request.getGymName());
        }
    }

    /**
     * 初始化球局信息
     */
    private void initGameInfo() {
        tvGymName.setText(gameToEdit.getGymName());
        etGameName.setText(gameToEdit.getName());

        // Begin and end times are cut to their first five characters (HH:mm), so a stored
        // "19:30:00" becomes "19:30" before the duration helper runs.
        String duration = DidaTimeUtils.endCalendarToDuration(gameToEdit.getBeginDate(), gameToEdit.getBeginTime()
            .substring(0, 5), gameToEdit.getEndDate(), gameToEdit.getEndTime().substring(0, 5));
        // Duration text becomes a list index in half-hour steps. A duration of "2" gives 2 / 0.5 =
        // 4, so item 3 is shown. The int cast truncates, so "1.7" gives 3 and item 2.
        int selected = (int) (Float.parseFloat(duration) / 0.5);
        tvGameDuration.setText(gameDurationItems[selected - 1] + strTimeHour);

        // halfField 1 is shown as half field; any other value is shown as full field.
        if (gameToEdit.getHalfField() == 1) {
            tvGameSpecifications.setText(App.getInstance().getString(R.string.str_game_half_field));
        } else {
            tvGameSpecifications.setText(App.getInstance().getString(R.string.str_game_full_field));
        }
        tvStartTime.setText(gameToEdit.getBeginDate() + " " + gameToEdit.getBeginTime().substring(0, 5));
        // The end label reuses the begin date. setEndDateForRequest accepts only games that end on
        // the day they begin.
        tvEndTime.setText(gameToEdit.getBeginDate() + " " + gameToEdit.getEndTime().substring(0, 5));
    }

    private void initView() {
        tvGymName = (TextView) findViewById(R.id.tv_gym_name);
        etGameName = (EditText) findViewById(R.id.et_game_name);
        tvGameSpecifications = (TextView) findViewById(R.id.tv_game_specifications);
        // Clicking the field-size label opens the choice dialog in onClick.
        tvGameSpecifications.setOnClickListener(this);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvGameDuration = (TextView) findViewById(R.id.tvGameDuration);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        btNext = (Button) findViewById(R.id.bt_next);
        tvGymName.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvGameDuration.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btNext.setOnClickListener(this);

        // 名称
        etGameName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again rather than using s; both hold the same text after the
                // change.
                String text = etGameName.getText().toString();
                if (text.length() > GameNameMaxLength) {
                    DidaDialogUtils.showAlert(CreateGameActivityFirst.this, App.getInstance().getString(
                        R.string.str_game_title_limit));
                    // Setting the cut text re-enters this watcher with a value within the limit,
                    // so no second alert appears. Next reads the field again before leaving the
                    // screen.
                    etGameName.setText(text.substring(0, GameNameMaxLength));
                    etGameName.setSelection(GameNameMaxLength);
                }
                // Edit mode's setText in initGameInfo triggers this too; by then initData has
                // already assigned request.
                request.setName(text);
            }
        });
        // Loaded here because initData indexes this array right after initView returns.
        gameDurationItems = App.getInstance().getResources().getStringArray(R.array.spinner_game_duration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gym_name:
                Intent i = new Intent(CreateGameActivityFirst.this, SearchGymForGameActivity.class);
                // The current gym label is passed as a prefill for the search screen. The picked
                // gym returns as REQUEST_PICK_GYM.
                if (tvGymName.getText() != null) {
                    i.putExtra("param_prefill_name", tvGymName.getText().toString());
                }
                startActivityForResult(i, REQUEST_PICK_GYM);
                break;
            case R.id.tv_game_specifications:
                new AlertDialog.Builder(this).setTitle(R.string.msg_field_specifications).setItems(R.array.field_type,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in the field_type array: 0 means full field
                            // and 1 means half field; any other position changes nothing.
                            switch (which) {
                                case SPECIFICATIONSALL:
                                    tvGameSpecifications.setText(App.getInstance().getString(R.string.str_game_full_field));
                                    request.setHalfField(SPECIFICATIONSALL);
                                    break;
                                case SPECIFICATIONSHALF:
                                    tvGameSpecifications.setText(App.getInstance().getString(R.string.str_game_half_field));
                                    request.setHalfField(SPECIFICATIONSHALF);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create().show();
                break;
            case R.id.tv_start_time:
                String strStartTime = ""; // 格式：yyyy-MM-dd HH:mm
                if (tvStartTime.getText() != null) {
                    strStartTime = tvStartTime.getText().toString();
                }
                // 比当前时间加一个小时
                final Calendar startTimecalendar = getCalendar(strStartTime, DATE_FORMAT_YEAR_TO_MINUTE);
                // With no start shown yet, getCalendar falls back to the current time and the
                // picker proposes one hour later at minute 0. At 14:20 it proposes 15:00.
                // Otherwise the stored start hour and minute reopen.
                final int startTimeHour = TextUtils.isEmpty(strStartTime) ? startTimecalendar.get(Calendar.HOUR_OF_DAY) + 1
                    : startTimecalendar.get(Calendar.HOUR_OF_DAY);
                final int startTimeMinute = TextUtils.isEmpty(strStartTime) ? 0 : startTimecalendar.get(Calendar.MINUTE);

                AlertDialog.Builder builderStart = new AlertDialog.Builder(this);
                View viewStart = View.inflate(this, R.layout.dialog_date_time, null);
                final DatePicker datePickerStart = (DatePicker) viewStart.findViewById(R.id.date_picker);
                final TimePicker timePickerStart = (TimePicker) viewStart.findViewById(R.id.time_picker);
                builderStart.setView(viewStart);
                // 初始化当前日期
                Calendar calStart = Calendar.getInstance();
                // The date wheel always opens on today, not on a date chosen before.
                calStart.setTimeInMillis(System.currentTimeMillis());
                datePickerStart.init(calStart.get(Calendar.YEAR),
                    calStart.get(Calendar.MONTH),
                    calStart.get(Calendar.DAY_OF_MONTH),
                    null);
                // 隐藏日历年，而不是去掉年分
                ViewGroup group = (ViewGroup) datePickerStart.getChildAt(0);
                // Reaches into the DatePicker's own child views and hides the first one. This
                // relies on the platform DatePicker nesting ViewGroups at index 0.
                ViewGroup group1 = (ViewGroup) group.getChildAt(0);
                View view1 = group1.getChildAt(0);
                view1.setVisibility(View.GONE);
                // 初始化时间选择器为24小时制
                timePickerStart.setIs24HourView(true);
                timePickerStart.setCurrentHour(startTimeHour);
                timePickerStart.setCurrentMinute(startTimeMinute);
                builderStart.setTitle("选择开始时间");
                builderStart.setPositiveButton("确  定", new 
                    DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 利用StringBuffer把时间格式化，
                            // 后台需要把日期和时间分开，再终端显示时再重新格式化，
                            // 应用端则在确定用户选择时间时就分开
                            StringBuffer sbStart = new StringBuffer();
                            // DatePicker months start at 0, hence the +1. Month and day are
                            // zero-padded so the result matches DATE_FORMAT_YEAR_TO_DAY.
                            String startDate = String.format("%d-%02d-%02d",
                                datePickerStart.getYear(),
                                datePickerStart.getMonth() + 1, // 月要加一
                                datePickerStart.getDayOfMonth());
                            String startTime = String.format("%02d:%02d",
                                timePickerStart.getCurrentHour(),
                                timePickerStart.getCurrentMinute());
                            // data for later usage, such as set end time
                            // automatically
                            request.setBeginDate(startDate);
                            request.setBeginTime(startTime);
                            // data for display
                            sbStart.append(startDate);
                            sbStart.append(" ");
                            sbStart.append(startTime);
                            tvStartTime.setText(sbStart.toString());
                            // 未选择结束时间时，默认为开始时间后两小时
                            String strEndTime = "";
                            if (tvEndTime.getText() != null) {
                                strEndTime = tvEndTime.getText().toString();
                            }
                            // Only when no end is shown yet, a default end two hours after the
                            // start is written on the same date. A start of 18:30 gives 20:30.
                            if (TextUtils.isEmpty(strEndTime)) {
                                request.setEndDate(startDate);
                                String endTime = String.format("%02d:%02d",
                                    timePickerStart.getCurrentHour() + 2,
                                    timePickerStart.getCurrentMinute());
                                request.setEndTime(endTime);
                                tvEndTime.setText(startDate + " " + endTime);
                            }
                            // Writes to request and to the labels happen before the dialog closes,
                            // so the data survives the dismissal.
                            dialog.cancel();
                        }
                    });
                builderStart.create().show();
                break;
            case R.id.tvGameDuration:
                new AlertDialog.Builder(this).setTitle(R.string.str_game_duration).setItems(gameDurationItems,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the label changes here. setEndDateForRequest later parses this
                            // label, so the label text is what holds the chosen duration.
                            tvGameDuration.setText(gameDurationItems[which] + strTimeHour);

                        }
                    }).create().show();
                break;
            case R.id.tv_end_time:
                String strEndTime = "";
                if (tvEndTime.getText() != null) {
                    strEndTime = tvEndTime.getText().toString();
                }
                // 比当前时间加三个小时
                final Calendar endTimecalendar = getCalendar(strEndTime, DATE_FORMAT_YEAR_TO_MINUTE);
                // With no end shown yet, the picker proposes three hours after now at minute 0;
                // otherwise the stored end hour and minute reopen.
                final int endTimeHour = TextUtils.isEmpty(strEndTime) ? endTimecalendar.get(Calendar.HOUR_OF_DAY) + 3
                    : endTimecalendar.get(Calendar.HOUR_OF_DAY);
                final int endTimeMinute = TextUtils.isEmpty(strEndTime) ? 0 : endTimecalendar.get(Calendar.MINUTE);
                AlertDialog.Builder builderEnd = new AlertDialog.Builder(this);
                View viewEnd = View.inflate(this, R.layout.dialog_date_time, null);
                final DatePicker datePickerEnd = (DatePicker) viewEnd.findViewById(R.id.date_picker);
                final TimePicker timePickerEnd = (TimePicker) viewEnd.findViewById(R.id.time_picker);
                builderEnd.setView(viewEnd);
                // 初始化当前日期
                Calendar calEnd = Calendar.getInstance();
                // As with the start picker, the date wheel opens on today.
                datePickerEnd.init(calEnd.get(Calendar.YEAR),
                    calEnd.get(Calendar.MONTH),
                    calEnd.get(Calendar.DAY_OF_MONTH),
                    null);
                // 隐藏日历年，而不是去掉年分
                ViewGroup group_end = (ViewGroup) datePickerEnd.getChildAt(0);
                ViewGroup group1_end = (ViewGroup) group_end.getChildAt(0);
                View view1_end = group1_end.getChildAt(0);
                view1_end.setVisibility(View.GONE);
                // 初始化时间选择器为24小时制
                timePickerEnd.setIs24HourView(true);
                timePickerEnd.setCurrentHour(endTimeHour);
                timePickerEnd.setCurrentMinute(endTimeMinute);

                builderEnd.setTitle("选择结束时间");
                builderEnd.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sbEnd = new StringBuffer();
                        String endDate = String.format("%d-%02d-%02d",
                            datePickerEnd.getYear(),
                            datePickerEnd.getMonth() + 1, // 月要加一
                            datePickerEnd.getDayOfMonth());
                        String endTime = String.format("%02d:%02d",
                            timePickerEnd.getCurrentHour(),
                            timePickerEnd.getCurrentMinute());
                        // The end picked here is stored, but Next recomputes the end from start
                        // plus duration and overwrites it.
                        request.setEndDate(endDate);
                        request.setEndTime(endTime);
                        // data for display
                        sbEnd.append(endDate);
                        sbEnd.append(" ");
                        sbEnd.append(endTime);
                        tvEndTime.setText(sbEnd.toString());
                        dialog.cancel();
                    }
                });
                builderEnd.create().show();
                break;

            case R.id.bt_next:
                // Order matters: validate checks the fields of request first, then
                // setEndDateForRequest derives the end. Both show their own alert and return false
                // to stop here.
                if (validate()) {
                    if (setEndDateForRequest()) {
                        // Gym name and game name are read again from the views so that request
                        // matches what is displayed.
                        request.setGymName(tvGymName.getText().toString());
                        request.setName(etGameName.getText().toString());
                        Intent next = new Intent(CreateGameActivityFirst.this, CreateGameActivitySecond.class);
                        // request travels under PARAM_GAME_TO_EDIT for new games as well;
                        // PARAM_IS_MODE_EDIT tells the second screen which case it is.
                        next.putExtra(PARAM_GAME_TO_EDIT, request);
                        next.putExtra(PARAM_IS_MODE_EDIT, isEditGame);
                        next.putExtra(PARAM_SEND_MESSAGE, sendMessage);
                        next.putExtra(PARAM_GAME_CIRCLE_ID, circleId);
                        startActivityForResult(next, REQUEST_CREATE_GAME);
                    }
                }
                break;
        }
    }

    /**
     * 主要是根据开始时间和球局时长计算出结束时间，并记录到request
     * 
     * @return true,成功; false,跨天，暂不支持
     */
    private boolean setEndDateForRequest() {
        // result stays false unless the date comparison below succeeds, so a parse failure also
        // blocks Next, and without an alert.
        boolean result = false;
        // The duration label minus the hour suffix, such as "2.5", is combined with the begin date
        // and the begin time cut to HH:mm. DidaTimeUtils turns these into the end Date.
        Date endDateTime = DidaTimeUtils.durationToEndCalendar(tvGameDuration.getText()
            .toString()
            .replace(strTimeHour, ""), request.getBeginDate(), request.getBeginTime().substring(0, 5));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDateTime);
        // The end is formatted in the same padded form the pickers produce, and written to request
        // before the same-day check.
        String endDate = String.format("%d-%02d-%02d",
            endCalendar.get(Calendar.YEAR),
            endCalendar.get(Calendar.MONTH) + 1, // 月要加一
            endCalendar.get(Calendar.DATE));
        String endTime = String.format("%02d:%02d",
            endCalendar.get(Calendar.HOUR_OF_DAY),
            endCalendar.get(Calendar.MINUTE));
        request.setEndDate(endDate);
        request.setEndTime(endTime);

        // 通过对日期比对来判断是否跨天
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date dateBegin = dateFormat.parse(request.getBeginDate());
            Date dateEnd = dateFormat.parse(request.getEndDate());
            if (!dateBegin.equals(dateEnd)) {
                // The computed end has already been written to request; it stays there even though
                // false is returned.
                DidaDialogUtils.showAlert(this, "不支持跨天时间段");

            } else {
                result = true;
            }
        }
        catch (ParseException e) {
            // do nothing.
        }

        return result;
    }

    private boolean validate() {

        // Checks run in order and only the first failing one shows an alert.
        boolean valid = false;
        if (request.getGymId() <= 0) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请选择场馆");
        } else if (TextUtils.isEmpty(request.getName())) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请输入球局名称");
        } else if (TextUtils.isEmpty(request.getBeginDate())) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请选择开始日期");
        } else if (TextUtils.isEmpty(request.getBeginTime())) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请选择开始时间");
        } else if (TextUtils.isEmpty(request.getEndTime())) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请选择结束时间");
        } else if (TextUtils.isEmpty(tvGameDuration.getText())) {
            DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "请选择球局时长");
        } else {
            // The start is joined as "date time" and parsed with DATE_FORMAT_YEAR_TO_MINUTE. A
            // start already in the past is refused; text that cannot be parsed gives null and
            // passes.
            Date date = DidaTextUtils.getDateFromString(request.getBeginDate() + " "
                + request.getBeginTime(), DATE_FORMAT_YEAR_TO_MINUTE);
            if (date != null && date.before(new Date())) {
                DidaDialogUtils.showAlert(CreateGameActivityFirst.this, "球局已开始");
            } else {
                valid = true;
            }

        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled gym search or second screen leaves this screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_GYM:
                    // The picked gym replaces the gym id, name, address and coordinates in
                    // request, keeping them consistent with the label.
                    if (data != null && data.hasExtra("param_result_picked_gym")) {
                        Gym gym = (Gym) data.getSerializableExtra("param_result_picked_gym");
                        // 特别关注以下几个字段
                        request.setGymId(gym.getId());
                        request.setGymName(gym.getName());
                        tvGymName.setText(gym.getName());
                        request.setAddress(gym.getAddress());
                        request.setLongitude(gym.getLongitude());
                        request.setLatitude(gym.getLatitude());
                    }
                    break;
                case REQUEST_CREATE_GAME:
                    // After the second screen succeeds, edit mode returns a plain OK. A new game
                    // returns the second screen's data only when sendMessage is set and sets no
                    // result otherwise. The screen finishes in every case.
                    if (isEditGame) {
                        setResult(RESULT_OK);
                    } else {
                        if (sendMessage) {
                            setResult(RESULT_OK, data);
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses text such as "2024-05-01 18:30" with the given format. Empty or unparsable text falls
     * back to the current time, which is why the pickers can add hours to it.
     */
    private Calendar getCalendar(String dateTime, String format) {
        Calendar currentCalendar = Calendar.getInstance();
        Date date = DidaTextUtils.getDateFromString(dateTime, format);
        if (date == null) {
            date = new Date();
        }
        currentCalendar.setTime(date);
        return currentCalendar;
    }

    /**
     * Field-size codes stored in halfField; they also match the positions in the field_type
     * dialog.
     */
    private static final int SPECIFICATIONSALL = 0;
    private static final int SPECIFICATIONSHALF = 1;
    private static final int START_TIME = 0;
    private static final int EDN_TIME = 5;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The list position is stored directly as halfField: position 0 means full field and 1
        // means half field, matching the constants above.
        request.setHalfField(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // With nothing selected, the field size falls back to full field.
        request.setHalfField(SPECIFICATIONSALL);
    }

}
