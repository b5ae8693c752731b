/*
 * Lets a user fill in one Game request (gym, name, field size, duration, visibility, player limit,
 * phone, description, online fee) and either create it or save edits through GameApiService.
 * onCreate looks up the views, then initData fills the shared request either from a Game passed in
 * the intent or from defaults, and then initMap centers the map on a stored location and loads
 * nearby gyms as markers. A gym can be picked by tapping a marker, from the in-page search list,
 * or from the results of SearchGymsActivity and CreateGymActivity, and each of these paths ends in
 * setCurrentGym, which copies the gym into request. On submit, setRequest copies the form into
 * request and validate checks it before any network call runs. Typed gym searches are debounced
 * through MyHandler and loaded 30 per page.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymSimpleListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.ui.add.gym.SearchGymsActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.KeyboardManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TodayGameActivity extends DidaBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {
    /**
     * Intent extra keys read in initData: the circle id is read as a long, the game and gym as
     * Serializable objects, and the remaining keys as booleans.
     */
    public static final String PARAM_GAME_CIRCLE_ID = "param_game_circle_id";
    public static final String PARAM_GAME_INSTANCE = "param_game_instance";
    public static final String PARAM_IS_MODE_EDIT = "param_is_edit";
    public static final String PARAM_IS_TEMPLATE = "param_is_template";
    public static final String PARAM_GYM_INSTANCE = "param_gym_instance";
    public static final String PARAM_SEND_MESSAGE = "param_send_message";
    /**
     * Defaults applied by initDefaultGameInfo. DEFAULT_HALF_FIELD and DEFAULT_GAME_VISIBILITY also
     * serve as indexes into fieldItems and typeItems, so the value 1 picks the second label of
     * each array.
     */
    private static final int DEFAULT_GAME_LIMIT_COUNT = 0;
    private static final int DEFAULT_GAME_VISIBILITY = 1;
    private static final int DEFAULT_HALF_FIELD = 1;
    /**
     * Used only as the duration label text, a number followed by the hour suffix. setRequest later
     * parses that label back to work out the end time.
     */
    private static final int DEFAULT_TIME_DURATION = 2;
    private static final String DEFAULT_GAME_DESCRIPTION = "";
    private static final String DATE_FORMAT_YEAR_TO_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    /**
     * Largest number of characters allowed in the player-limit field; the etLimit watcher cuts
     * longer input down to this many characters.
     */
    public static final int GAME_LIMIT_MAX_LENGTH = 3;
    /**
     * Request codes matched in onActivityResult for the create-gym, pick-gym and description
     * screens.
     */
    private static final int REQUEST_CREATE_GYM = 400;
    private static final int REQUEST_GET_GYM = 600;
    /**
     * What code of the debounced search message. The search watcher and the scroll listener both
     * post it, and afterTextChanged and onPause remove pending copies by this code.
     */
    private static final int MSG_SEARCH_WHAT = 0;
    private static final String BUNDLE_SEARCH_KEY = "bundle_search_key";
    private static final String BUNDLE_SEARCH_PAGE = "bundle_search_page";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private EditText etName, etPhone, etLimit, etCost, etSearchGym;
    private TextView tvField, tvDuration, tvType, tvDescription, tvSelectGym;
    private CheckBox cbOpenOnlinePay;
    private TextView tvCreateGym, tvListInfo, tvSelectBeginTime, tvSubmit;
    private ImageView ivHideDetail;
    private ImageView ivClear;
    private ListView lvGym;
    private LinearLayout llGameDetail, llCost, llOpenOnlinePay,llSearchGym;
    private FrameLayout flGuide;
    private RelativeLayout rlTypeSelect;
    private ImageView ivMoreEdit, ivMoreCreate, ivMore;
    private ImageView ivCostClear;

    private String[] fieldItems, typeItems, durationItems;
    private String strTimeHour;
    private OverlayOptions mOverlayOptions;

    /**
     * Paging state for the search list. isLastPage and totalItemCount come from the latest search
     * response, isFetching blocks another page load while a request is running, and
     * visibleLastIndex is kept up to date by onScroll.
     */
    private boolean isLastPage = false;
    private int totalItemCount;
    private boolean isFetching = false;
    private GymSimpleListAdapter adapter;
    /**
     * gymList, mLatLngList and mMarkers run in parallel: index i of each refers to the same nearby
     * gym, which lets onMarkerClick map a tapped marker back to its Gym.
     */
    private List<Gym> gymList;
    private int visibleLastIndex;
    private List<LatLng> mLatLngList = new ArrayList<>();
    private Marker[] mMarkers;
    /**
     * Becomes true once the map reports it has loaded; setMarkerSelect draws markers only while
     * this is true, and onDestroy sets it back to false.
     */
    private boolean isMapVisiable = false;
    /**
     * Marker icons shared by every redraw in setMarkerSelect; onDestroy recycles both.
     */
    private BitmapDescriptor unSelectedMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_icon_place_small);
    private BitmapDescriptor selectedMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_icon_place);
    /**
     * Holds only a weak reference to this activity (see MyHandler), so a delayed search message
     * does not keep a finished screen reachable.
     */
    private Handler handler = new MyHandler(this);
    private long circleId;
    private Contact contact;
    private boolean sendMessage;// 是否发送聊天消息
    /**
     * The single Game the whole screen edits: dialogs, watchers, setCurrentGym and setRequest
     * write into it, and submit sends it. In edit mode it is the same object as gameToEdit.
     */
    private Game request;
    private Game gameToEdit;
    private Gym gymInstance;
    private boolean isEditGame;
    private boolean isTemplate;
    private Dialog waitingDlg;
    private Gym selectedGym;// 当前选择的场馆

    //选择开始日期dialog
    private AlertDialog dialogStart;
    private DatePicker datePickerStart;
    private TimePicker timePickerStart;
    private static final int EDN_TIME = 5;
    private static final int START_TIME = 0;
    public static final String PARAM_IS_CLUB_PRIVATE = "param_is_club_private";
    /**
     * Set only when the intent carries a club id. clubId otherwise stays -1, and that is the value
     * every club branch tests for.
     */
    private  Boolean isClubPrivate=false;
    private long clubId=-1;
    private static final int REQUEST_GAME_DESCRIPTION =10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData writes into views found by initView, and initMap needs the
        // MapView that initView looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_game);
        initView();
        initData();
        initMap();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        mMapView = (MapView) findViewById(R.id.mapView);
        ImageView ivCenterLocation = (ImageView) findViewById(R.id.ivCenterLocation);
        ivHideDetail = (ImageView) findViewById(R.id.iv_hide_game_detail);
        llGameDetail = (LinearLayout) findViewById(R.id.ll_game_detail);
        ImageView ivNameClear = (ImageView) findViewById(R.id.iv_game_name_clear);
        etName = (EditText) findViewById(R.id.et_game_name);
        RelativeLayout rlFieldSelect = (RelativeLayout) findViewById(R.id.rl_game_field_select);
        tvField = (TextView) findViewById(R.id.tv_game_field);
        RelativeLayout rlDurationSelect = (RelativeLayout) findViewById(R.id.rl_game_druation_select);
        tvDuration = (TextView) findViewById(R.id.tv_game_duration);
        rlTypeSelect = (RelativeLayout) findViewById(R.id.rl_game_type_select);
        tvType = (TextView) findViewById(R.id.tv_game_type);
        ImageView ivLimitClear = (ImageView) findViewById(R.id.iv_game_limit_clear);
        etLimit = (EditText) findViewById(R.id.et_game_limit);
        ImageView ivPhoneClear = (ImageView) findViewById(R.id.iv_game_phone_clear);
        etPhone = (EditText) findViewById(R.id.et_game_phone);
        RelativeLayout rlDescriptionMore = (RelativeLayout) findViewById(R.id.rl_game_description_more);
        tvDescription = (TextView) findViewById(R.id.tv_game_description);
        llOpenOnlinePay = (LinearLayout) findViewById(R.id.ll_open_online_pay);
        cbOpenOnlinePay = (CheckBox) findViewById(R.id.cb_open_online_pay);
        llCost = (LinearLayout) findViewById(R.id.ll_cost);
        ivCostClear = (ImageView) findViewById(R.id.iv_game_cost_clear);
        etCost = (EditText) findViewById(R.id.et_cost);
        llSearchGym = (LinearLayout) findViewById(R.id.ll_search_gym);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        etSearchGym = (EditText) findViewById(R.id.etSearch);
        etSearchGym.setHint(R.string.str_search_gym_hint);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        lvGym = (ListView) findViewById(R.id.lv_gym);
        tvSelectGym = (TextView) findViewById(R.id.tv_select_gym);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        tvSelectBeginTime = (TextView) findViewById(R.id.tv_select_begin_time);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        flGuide = (FrameLayout) findViewById(R.id.fl_guide);
        ivMoreCreate = (ImageView) findViewById(R.id.iv_more_create);
        ivMoreEdit = (ImageView) findViewById(R.id.iv_more_edit);
        ivBack.setOnClickListener(this);
        ivHideDetail.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        rlFieldSelect.setOnClickListener(this);
        rlDurationSelect.setOnClickListener(this);
        rlTypeSelect.setOnClickListener(this);
        ivLimitClear.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        rlDescriptionMore.setOnClickListener(this);
        cbOpenOnlinePay.setOnCheckedChangeListener(this);
        ivCostClear.setOnClickListener(this);
        ivCenterLocation.setOnClickListener(this);
        tvSelectGym.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvSelectBeginTime.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        flGuide.setOnClickListener(this);

        // Adapter for the in-page gym search results; FetchGyms appends each page to it and
        // clearList empties it.
        adapter = new GymSimpleListAdapter(this, R.layout.list_item_search_gym_for_game);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 添加空布局
        View headerView = inflater.inflate(R.layout.list_header_data_empty, null);
        tvCreateGym = (TextView) headerView.findViewById(R.id.tv_data_empty);
        tvCreateGym.setOnClickListener(this);
        // The header and footer are added before setAdapter. Because of them, list positions are
        // shifted by the header count, which onItemClick and onScrollStateChanged take into
        // account.
        lvGym.addHeaderView(headerView);
        /* 添加加载状态显示 */
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvGym.addFooterView(footerView);

        lvGym.setAdapter(adapter);
        lvGym.setOnItemClickListener(this);
        lvGym.setOnScrollListener(this);

        tvSelectGym.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is shown only while a gym name is displayed, so a game cannot
                // be sent before a gym is chosen.
                if (!TextUtils.isEmpty(tvSelectGym.getText())) {
                    tvSubmit.setVisibility(View.VISIBLE);
                } else {
                    tvSubmit.setVisibility(View.GONE);
                }
            }
        });

        etSearchGym.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides the create prompt as soon as the text begins to change; FetchGyms decides
                // afterwards whether to show it again.
                tvCreateGym.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: any pending search is dropped, the old results are cleared at once,
                // and a new page-1 search for the current text is posted 100 ms later, so fast
                // typing leads to one request for the final text.
                handler.removeMessages(MSG_SEARCH_WHAT);
                clearList();
                String searchKey = etSearchGym.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                Message message = new Message();
                message.what = MSG_SEARCH_WHAT;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_SEARCH_PAGE, 1);
                bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 100);
            }
        });

        etLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps request.limits in step with the field on every edit. Empty text and "0"
                // both become 0, which means no limit. request must already exist, and
                // initGameInfo assigns it before calling etLimit.setText.
                String textLimit="0";
                if(etLimit.getText()!=null){
                    textLimit=etLimit.getText().toString();
                }
                // Input longer than GAME_LIMIT_MAX_LENGTH, for example "1234", triggers an alert
                // and is cut to "123" with the cursor moved to the end. That setText runs this
                // watcher again with the shortened text.
                if(textLimit.length()>GAME_LIMIT_MAX_LENGTH){
                    DidaDialogUtils.showAlert(TodayGameActivity.this, App.getInstance().getString(R.string.str_game_number_limit));
                    etLimit.setText(textLimit.substring(0,GAME_LIMIT_MAX_LENGTH));
                    etLimit.setSelection(GAME_LIMIT_MAX_LENGTH);

                }
                if("0".equals(textLimit)||TextUtils.isEmpty(textLimit)){
                    request.setLimits(0);
                }else{
                    request.setLimits(Integer.valueOf(textLimit));
                }

            }
        });
    }

    /**
     * Reads the intent extras, chooses the label arrays, sets the title and submit text for the
     * mode, then fills the form either from gameToEdit or from defaults. It must run after
     * initView because it writes into the views.
     */
    private void initData() {
        selectedGym = null;
        Resources res = App.getInstance().getResources();

        fieldItems = res.getStringArray(R.array.field_type);
        durationItems = res.getStringArray(R.array.spinner_game_duration);
        strTimeHour = App.getInstance().getString(R.string.str_time_hour);

        gameToEdit = null;
        gymInstance = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra(PARAM_GAME_INSTANCE)) {
                gameToEdit = (Game) getIntent().getSerializableExtra(PARAM_GAME_INSTANCE);
            }
            if (getIntent().hasExtra(PARAM_GYM_INSTANCE)) {
                gymInstance = (Gym) getIntent().getSerializableExtra(PARAM_GYM_INSTANCE);
            }
            sendMessage = getIntent().getBooleanExtra(PARAM_SEND_MESSAGE, false);
            // A missing circle id reads as 0, and the visibility labels and createTodayGame's
            // group id depend on that value.
            circleId = getIntent().getLongExtra(PARAM_GAME_CIRCLE_ID, 0);
            isEditGame = getIntent().getBooleanExtra(PARAM_IS_MODE_EDIT, false);
            isTemplate = getIntent().getBooleanExtra(PARAM_IS_TEMPLATE, false);
            if(getIntent().hasExtra(ClubDetailActivity.PARAM_CLUB_ID)){
                isClubPrivate = getIntent().getBooleanExtra(PARAM_IS_CLUB_PRIVATE,false);
                clubId=getIntent().getLongExtra(ClubDetailActivity.PARAM_CLUB_ID,-1);
                Logger.i("isPrivate="+isClubPrivate+";clubId="+clubId);
            }
        }
        // A non-zero circle id switches to the circle set of visibility labels. Both arrays are
        // read with index 0 for private and 1 for public in initGameInfo and showTypeSelectDialog.
        if (circleId != 0) {
            typeItems = res.getStringArray(R.array.is_circle_game_private);
        } else {
            typeItems = res.getStringArray(R.array.is_game_private);
        }
        // Edit mode only changes the title and submit text here; the choice between saveGame and
        // createTodayGame is made again when submit is clicked.
        if (isEditGame) {
            setTitle(R.string.str_edit_game);
            tvSubmit.setText(R.string.str_save);
        } else {
            setTitle(R.string.str_create_game);
            tvSubmit.setText(R.string.str_create_game);
        }

        contact = DidaLoginUtils.getContact();
        if(contact!=null&&contact.getVerifyType()==4){
        }
        // A game passed in (edit or template) takes priority. The club path applies only to a new
        // game, and there the type row is locked because createTodayGame sets visibility from
        // isClubPrivate.
        if (gameToEdit != null) {
            initGameInfo();
        } else {
            initDefaultGameInfo();
            if (clubId != -1) {
                initClub();
                rlTypeSelect.setClickable(false);
            }else{
                rlTypeSelect.setClickable(true);
            }
        }

        // The guide overlay appears while the stored flag "1010" is true. Tapping it stores false,
        // so it shows until the first time it is dismissed. Only the arrow image that matches the
        // current mode is made visible.
        if(SPUtil.getBoolean("1010")){
            if(isEditGame){
                flGuide.setVisibility(View.VISIBLE);
                ivMoreCreate.setVisibility(View.GONE);
                ivMoreEdit.setVisibility(View.VISIBLE);
            }else{
                flGuide.setVisibility(View.VISIBLE);
                ivMoreCreate.setVisibility(View.VISIBLE);
                ivMoreEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the visible type label, based on the club flag. The request's visibility is not
     * touched here; createTodayGame sets it.
     */
    private void initClub() {
        if(clubId!=-1){
            if(isClubPrivate){
                Logger.i("isPrivate="+isClubPrivate+";clubId="+clubId+"队内训练");
                tvType.setText("队内训练");
            }else{
                Logger.i("isPrivate="+isClubPrivate+";clubId="+clubId+"公开球局");
                tvType.setText("公开球局");
            }
        }
    }

    private void initGameInfo() {
        // substring(0, 5) keeps the HH:mm part of the stored begin time, so begin and end times
        // must be at least five characters long.
        request = gameToEdit;
        if (request != null) {
            tvSelectGym.setText(request.getGymName());
            tvSelectBeginTime.setText(request.getBeginDate() + " " + request.getBeginTime().substring(0, 5));

            String name = request.getName();
            etName.setText(name);
            etName.setSelection(name.length());
            if (request.getHalfField() == Game.FIELD_ALL) {
                tvField.setText(fieldItems[0]);
            } else {
                tvField.setText(fieldItems[1]);
            }
            // The duration in hours becomes a count of half hours. "2" gives 4 and "2.5" gives 5.
            // Counts below 2 get 3 added, so "0.5" gives 1 + 3 = 4. The label index is the count
            // minus 2, so 4 picks durationItems[2]. durationItems must be long enough for the
            // longest stored duration.
            String duration = DidaTimeUtils.endCalendarToDuration(gameToEdit.getBeginDate(), gameToEdit.getBeginTime().substring(0, 5), gameToEdit.getEndDate(), gameToEdit.getEndTime().substring(0, 5));
            int selected = (int) (Float.parseFloat(duration) / 0.5);
            if (selected < 2) {
                selected += 3;
            }

            tvDuration.setText(durationItems[selected - 2] + strTimeHour);
            if (request.getVisibility() == Game.VISIBILITY_PRIVATE) {
                tvType.setText(typeItems[0]);
            } else {
                tvType.setText(typeItems[1]);
            }
            // A zero limit leaves the field empty, which matches the watcher's rule that empty
            // means 0.
            if (request.getLimits() > 0) {
                etLimit.setText(String.valueOf(request.getLimits()));
            }

            etPhone.setText(request.getCellPhone());
            tvDescription.setText(request.getSummary());
            int onlinePay = request.getOnlinePay();
            // A positive onlinePay is read as the per-person fee. It checks the box and shows the
            // fee row filled with that amount.
            if (onlinePay > 0) {
                cbOpenOnlinePay.setChecked(true);
                llCost.setVisibility(View.VISIBLE);
                etCost.setText(String.valueOf(onlinePay));
            } else {
                cbOpenOnlinePay.setChecked(false);
                llCost.setVisibility(View.GONE);
                llOpenOnlinePay.setVisibility(View.VISIBLE);
            }
            // In edit mode the online-pay toggle and its clear button are disabled, so a loaded
            // game keeps its payment setting.
            if(isEditGame){
                cbOpenOnlinePay.setEnabled(false);
                ivCostClear.setEnabled(false);
            }else{
                cbOpenOnlinePay.setEnabled(true);
                etCost.setEnabled(true);
                ivCostClear.setEnabled(true);
            }

            Contact contact = DidaLoginUtils.getContact();
            // For a template, the whole online-pay section is hidden and unchecked when the stored
            // ShareConfig "1018" has online pay off and the user's verify type is not 4.
            if (isTemplate){
                ShareConfig config = SPUtil.getObject("1018", ShareConfig.class);
                if (config != null && !config.isOnlinePayOn()&&4!=contact.getVerifyType()){
                    cbOpenOnlinePay.setChecked(false);
                    llCost.setVisibility(View.GONE);
                    llOpenOnlinePay.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initDefaultGameInfo() {
        // Builds a new Game from the defaults. The logged-in contact's phone fills both request
        // and etPhone, and a gym passed in the intent supplies id, name, coordinates and address.
        request = new Game();
        request.setHalfField(DEFAULT_HALF_FIELD);
        request.setCategory(Game.CATEGORY_LOOKING_FOR_TEMA_MEMBER);
        request.setVisibility(DEFAULT_GAME_VISIBILITY);
        request.setLimits(DEFAULT_GAME_LIMIT_COUNT);
        request.setSummary(DEFAULT_GAME_DESCRIPTION);

        if (contact != null) {
            request.setCellPhone(contact.getPhone());
        }
        if (gymInstance != null) {
            request.setGymId(gymInstance.getId());
            request.setGymName(gymInstance.getName());
            request.setLatitude(gymInstance.getLatitude());
            request.setLongitude(gymInstance.getLongitude());
            request.setAddress(gymInstance.getAddress());
        }

        tvField.setText(fieldItems[DEFAULT_HALF_FIELD]);
        tvDuration.setText(DEFAULT_TIME_DURATION + strTimeHour);
        tvType.setText(typeItems[DEFAULT_GAME_VISIBILITY]);
        if (contact != null) {
            etPhone.setText(contact.getPhone());
        }

        // Checking the box fires onCheckedChanged, which shows the fee row; the branch below then
        // either keeps the section or hides it.
        cbOpenOnlinePay.setChecked(true);

        // This local contact shadows the field and falls back to an empty Contact, so the
        // verify-type checks below never run on null.
        Contact contact = DidaLoginUtils.getContact();
        if (contact == null) {
            contact = new Contact();
        }
        ShareConfig config = SPUtil.getObject("1018", ShareConfig.class);
        Logger.e("是否是认证用户：" + (4 == contact.getVerifyType()) + "是否同意：" + (config != null && config.isOnlinePayOn()));
        // Online pay is offered when the stored ShareConfig allows it or the user has verify type
        // 4. Otherwise the section is hidden and the box unchecked, and onCheckedChanged then sets
        // onlinePay to 0.
        if (config != null && config.isOnlinePayOn()) {
            llOpenOnlinePay.setVisibility(View.VISIBLE);
            llCost.setVisibility(View.VISIBLE);
        } else if (4 == contact.getVerifyType()) {
            llOpenOnlinePay.setVisibility(View.VISIBLE);
            llCost.setVisibility(View.VISIBLE);
        } else {
            llOpenOnlinePay.setVisibility(View.GONE);
            llCost.setVisibility(View.GONE);
            cbOpenOnlinePay.setChecked(false);
        }

        etCost.setText("");
        initDate();
    }

    /**
     * The default start is the next full hour. Setting HOUR_OF_DAY one higher relies on Calendar's
     * lenient rollover: at 23:40 the hour becomes 24, which turns into 00:00 of the next day. The
     * minutes are always written as 00.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        StringBuffer sbDate = new StringBuffer();
        String startDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String startTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), 0);
        request.setBeginDate(startDate);
        request.setBeginTime(startTime);

        sbDate.append(startDate);
        sbDate.append(" ");
        sbDate.append(startTime);
        tvSelectBeginTime.setText(sbDate.toString());

        // These end values are provisional. setRequest recomputes the end date and time from the
        // duration label before every submit.
        request.setEndDate(startDate);
        String endTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY) + 2, 0);
        request.setEndTime(endTime);
    }

    /**
     * An empty key hides the create prompt. A key made only of spaces shows the prompt without
     * searching. Any other key requests the given page of name matches, 30 per page, with the
     * footer showing a loading state while the request runs.
     */
    private void FetchGyms(int page, final String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            tvCreateGym.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(searchKey.trim())) {
            tvCreateGym.setVisibility(View.VISIBLE);
        } else {
            isFetching = true;
            updateListInfo();
            RestClient.getGymApiService().searchGymsByName(searchKey, page, 30)
                    .compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetGyms>(this) {
                @Override
                public void onSuccess(ResponseGetGyms response) {
                    isFetching = false;

                    // 输入搜索关键字非当前关键字，则忽略显示结果
                    if (!searchKey.equals(etSearchGym.getText().toString())) {
                        return;
                    }
                    // isLastPage becomes true once the adapter holds at least totalItemCount
                    // items. With 45 in total, page 1 leaves 30 < 45, so more can load; page 2
                    // brings the count to 45 and paging ends. A total of 0 puts the typed name
                    // into the create prompt.
                    totalItemCount = response.getTotalItems();

                    if (0 == totalItemCount) {
                        tvCreateGym.setVisibility(View.VISIBLE);
                    } else {
                        tvCreateGym.setVisibility(View.GONE);
                    }
                    adapter.addListData(response.getItems());
                    if (totalItemCount > adapter.getCount()) {
                        isLastPage = false;
                    } else if (totalItemCount == 0) {
                        String name = etSearchGym.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            tvCreateGym.setText("没有找到“ " + name + " ”场馆  立即创建");
                        }
                    } else {
                        isLastPage = true;
                    }

                    updateListInfo();

                }

                @Override
                public void onError(Throwable e) {
                    // Clearing isFetching on failure lets the next scroll to the bottom try the
                    // page again.
                    super.onError(e);
                    isFetching = false;
                    updateListInfo();
                }
            });

        }
    }

    //******************地图部分******************//
    private void initMap() {
        // Sets up the map's state and listeners, then hides the built-in zoom buttons.
        initMapState();
        hiddenZoomControl();
    }

    private void initMapState() {
        // Turns on the location layer in normal mode and routes marker clicks and camera changes
        // back to this activity.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new
                MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        // Nearby gyms and markers load only after the map reports it has loaded. Until then
        // isMapVisiable is false and setMarkerSelect draws nothing.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapVisiable = true;
                LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
                fetchLocation(locationInfo);
            }
        });

        // The camera moves to the stored location "1015", or to a new LocationInfo's coordinates
        // when none is stored, at zoom 16, without waiting for the load callback.
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        if (locationInfo == null) {
            locationInfo = new LocationInfo();
        }
        final LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        MapStatus mapStatus = new MapStatus.Builder()
                .zoom(16)
                .target(latlng)
                .build();
        MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(newMapStatus);

    }

    /**
     * Hides the first ZoomControls child found directly under the MapView and stops looking after
     * that.
     */
    private void hiddenZoomControl() {
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Shows the stored point as the user's location dot and loads gyms around it. A null location,
     * or a destroyed MapView, does nothing.
     */
    private void fetchLocation(LocationInfo location) {

        if (location != null && mMapView != null) {
            // 定位初始化
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            getNearbyGyms(location.getLatitude(), location.getLongitude());

        }
    }

    /**
     * Clears all overlays, then asks for page 1 of up to 10 open gyms around the point; this API
     * takes longitude before latitude. On success the coordinate list is rebuilt in gymList order
     * and a marker array of the same size is created before drawing.
     */
    private void getNearbyGyms(double lat, double lon) {
        mBaiduMap.clear();
        GymApiService api = RestClient.getGymApiService();

        api.getNearbyGyms(lon, lat, GymApiService.SEARCH_GYM_DEFAULT_RANGE, 0, GymApiService.STATE_OPEN, "all", 1, 10, true)
                .compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread()).subscribe(
                new RxSubscriber<ResponseGetGyms>(this) {
                    @Override
                    public void onSuccess(ResponseGetGyms response) {
                        gymList = response.getItems();
                        if (gymList == null || gymList.size() == 0) {
                            return;
                        }
                        mLatLngList.clear();
                        for (Gym gym : gymList) {
                            LatLng ll = new LatLng(gym.getLatitude(), gym.getLongitude());
                            mLatLngList.add(ll);
                        }
                        mMarkers = new Marker[mLatLngList.size()];
                        setMarkerSelect();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    /**
     * Redraws every nearby gym. The gym whose id equals selectedGym's id gets the large icon and
     * the others get the small one. Anchor 0.5, 0.8 places the map point at half the icon's width
     * and 80% of its height.
     */
    public void setMarkerSelect() {
        try {
            if (mBaiduMap != null) {
                mBaiduMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The markers are drawn here on the calling main thread, which owns the map and the marker
        // data. The executor is shut down without running a task.
        ExecutorService service = Executors.newSingleThreadExecutor();
        new Runnable() {
            @Override
            public void run() {
                if (isMapVisiable) {
                    // Each marker is stored at the same index as its gym, so onMarkerClick can map
                    // a tapped marker back to gymList.
                    for (int i = 0; i < mLatLngList.size(); i++) {
                        Gym gym = gymList.get(i);
                        if (gym != null && selectedGym != null && gym.getId() == selectedGym.getId()) {
                            mOverlayOptions = new MarkerOptions().position(mLatLngList.get(i))
                                    .icon(selectedMarkerBd).anchor(0.5f, 0.8f);
                            if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
                                mMarkers[i] = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
                            }
                        } else {
                            mOverlayOptions = new MarkerOptions().position(mLatLngList.get(i))
                                    .icon(unSelectedMarkerBd).anchor(0.5f, 0.8f);
                            if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
                                mMarkers[i] = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
                            }
                        }
                    }
                }
            }
        }.run();
        service.shutdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClear:
                etSearchGym.setText("");
                break;
            case R.id.tv_submit:
                // Submit always copies the form into request before validating, so validation sees
                // the current name, phone and recomputed end time. Only a new game gets the circle
                // id as its group id.
                setRequest();
                if (validate()) {
                    if (isEditGame) {
                        saveGame();
                    } else {
                        request.setGroupId(circleId);
                        createTodayGame();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ivCenterLocation:
                // Moves the map back to the stored location; nothing happens if no location is
                // stored.
                LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
                if (locationInfo != null) {
                    LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                    changeCenter(latlng);
                }
                break;
            case R.id.iv_game_name_clear:
                etName.setText("");
                break;
            case R.id.rl_game_field_select:
                showFieldSelect();
                break;
            case R.id.rl_game_druation_select:
                showDurationSelect();
                break;
            case R.id.rl_game_type_select:
                showTypeSelectDialog();
                break;
            case R.id.iv_game_limit_clear:
                etLimit.setText("");
                break;
            case R.id.iv_game_cost_clear:
                etCost.setText("");
                break;
            case R.id.iv_game_phone_clear:
                etPhone.setText("");
                break;
            case R.id.rl_game_description_more:
                // Opens the description editor with the current text, if there is any. The edited
                // text returns through REQUEST_GAME_DESCRIPTION.
                Intent intent = new Intent(this, EditCreateGameDescriptionActivity.class);
                if (request != null && !TextUtils.isEmpty(tvDescription.getText())) {
                    intent.putExtra(
                            "param_game_description",
                            tvDescription.getText().toString());
                }
                startActivityForResult(intent, REQUEST_GAME_DESCRIPTION);
                break;
            case R.id.tv_select_gym:
                // Collapses the detail panel and opens SearchGymsActivity in return mode with
                // favourites shown, using the current gym name as the starting search key.
                llGameDetail.setVisibility(View.GONE);
                ivHideDetail.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                Intent intent1 = new Intent(this, SearchGymsActivity.class);
                intent1.putExtra("param_is_return", true);
                if (!TextUtils.isEmpty(tvSelectGym.getText())) {
                    intent1.putExtra(BUNDLE_SEARCH_KEY, tvSelectGym.getText().toString());
                }
                intent1.putExtra("param_show_favorite", true);
                startActivityForResult(intent1, REQUEST_GET_GYM);
                break;
            case R.id.tv_cancel:
                llSearchGym.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                KeyboardManager.hideKeyboard(this, etSearchGym);
                break;
            case R.id.tv_select_begin_time:
                showTimeDialog();
                break;
            case R.id.iv_more:
                llGameDetail.setVisibility(View.VISIBLE);
                ivHideDetail.setVisibility(View.VISIBLE);
                llSearchGym.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
                break;
            case R.id.iv_hide_game_detail:
                llGameDetail.setVisibility(View.GONE);
                ivHideDetail.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                break;
            case R.id.fl_guide:
                // Dismissing the guide stores false under "1010", so initData does not show it
                // again.
                ivMoreCreate.setVisibility(View.GONE);
                ivMoreEdit.setVisibility(View.GONE);
                flGuide.setVisibility(View.GONE);
                SPUtil.putBoolean("1010",false);
                break;
            case R.id.tv_data_empty:
                // Creating a gym requires a login. The typed search text is passed along as the
                // new gym's name.
                if(DidaLoginUtils.checkLoginState(this)){
                    String gymName = etSearchGym.getText().toString();
                    Intent intent2 = new Intent(this,CreateGymActivity.class);
                    if(!TextUtils.isEmpty(gymName)){
                        intent2.putExtra("gymName", gymName);
                    }
                    startActivityForResult(intent2, REQUEST_CREATE_GYM);
                }
                break;
        }
    }

    /**
     * Shows one reusable waiting dialog, then sends request under its own id with the login token.
     * On success it posts GameDetailEvent.EDITGAME, returns RESULT_OK and closes. On error it only
     * dismisses the dialog, so the form stays open for another try.
     */
    private void saveGame() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.putGame(token, request, request.getId())
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(this) {
            @Override
            public void onSuccess(Result<String> stringResult) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                EventBus.getDefault().post(GameDetailEvent.EDITGAME);
                DidaDialogUtils.showAlert(TodayGameActivity.this, "编辑球局成功");
                setResult(RESULT_OK);
                finish();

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

    /**
     * Changes only the label. The duration reaches request when setRequest parses this label on
     * submit.
     */
    private void showDurationSelect() {
        AlertDialog durationDlg = new AlertDialog.Builder(TodayGameActivity.this)
                .setTitle(R.string.str_game_duration)
                .setItems(durationItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvDuration.setText(durationItems[which] + strTimeHour);
                    }
                }).create();
        durationDlg.show();
    }

    /**
     * Position 0 maps to FIELD_ALL and position 1 to FIELD_HALF, the same mapping initGameInfo
     * uses when it chooses the label.
     */
    private void showFieldSelect() {
        AlertDialog popItemDlg = new AlertDialog.Builder(TodayGameActivity.this)
                .setTitle(R.string.msg_field_specifications)
                .setItems(fieldItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                tvField.setText(fieldItems[0]);
                                request.setHalfField(Game.FIELD_ALL);
                                break;
                            case 1:
                                tvField.setText(fieldItems[1]);
                                request.setHalfField(Game.FIELD_HALF);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        popItemDlg.show();
    }

    /**
     * Position 0 sets VISIBILITY_PRIVATE and position 1 sets VISIBILITY_PUBLIC, matching the label
     * order initGameInfo reads. For club games createTodayGame overrides this choice.
     */
    private void showTypeSelectDialog() {
        AlertDialog popItemDlg = new AlertDialog.Builder(TodayGameActivity.this)
                .setTitle(R.string.game_private)
                .setItems(typeItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                tvType.setText(typeItems[0]);
                                request.setVisibility(Game.VISIBILITY_PRIVATE);
                                break;
                            case 1:
                                tvType.setText(typeItems[1]);
                                request.setVisibility(Game.VISIBILITY_PUBLIC);
                                break;
                            default:
                                break;
                        }

                    }
                }).create();
        popItemDlg.show();
    }

    /**
     * Removes the hour suffix from the duration label and passes the number, the begin date and
     * the begin time cut to HH:mm to DidaTimeUtils, then writes the returned end date and time
     * into request. Phone and description are also copied from the form.
     */
    private void setRequest() {
        request.setName(etName.getText().toString());
        Date endDateTime = DidaTimeUtils.durationToEndCalendar(tvDuration.getText().toString().replace(strTimeHour, ""), request.getBeginDate(), request.getBeginTime().substring(0, 5));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDateTime);
        String endDate = String.format("%d-%02d-%02d", endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH));
        String endTime = String.format("%02d:%02d", endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
        request.setEndDate(endDate);
        request.setEndTime(endTime);
        request.setCellPhone(etPhone.getText().toString());
        request.setSummary(tvDescription.getText().toString());
        // The fee is set only when the box is checked and the field is not empty. Unchecking the
        // box sets it to 0 through onCheckedChanged.
        if (cbOpenOnlinePay.isChecked() && !TextUtils.isEmpty(etCost.getText())) {
            request.setOnlinePay(Integer.valueOf(etCost.getText().toString()));
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: gym, name, limit against
     * joined users when editing, fee present and non-zero when online pay is on, phone format,
     * begin time present, begin not in the past, and end on the same date as begin. Returns true
     * only when every check passes.
     */
    private boolean validate() {
        boolean isOK = false;
        if (TextUtils.isEmpty(tvSelectGym.getText())) {
            DidaDialogUtils.showAlert(this, "请选择场馆");
        } else if (TextUtils.isEmpty(request.getName())) {
            DidaDialogUtils.showAlert(this, "请输入球局名称");
        } else if (isEditGame && !TextUtils.isEmpty(etLimit.getText())
                && Integer.valueOf(etLimit.getText().toString())!=0&&request.getJoinedUserCnt() > Integer.valueOf(etLimit.getText().toString())) {
            DidaDialogUtils.showAlert(this, R.string.str_game_fail_limit);
        } else if (cbOpenOnlinePay.isChecked() && TextUtils.isEmpty(etCost.getText())) {
            DidaDialogUtils.showAlert(this, "请输入人均费用");
        } else if (cbOpenOnlinePay.isChecked() && Integer.valueOf(etCost.getText().toString()) == 0) {
            DidaDialogUtils.showAlert(this, "人均费用不能为0");
        } else if (TextUtils.isEmpty(request.getCellPhone())
                || !DidaTextUtils.isMobileNo(request.getCellPhone())) {
            DidaDialogUtils.showAlert(this, "请正确输入手机号");
        } else if (TextUtils.isEmpty(tvSelectBeginTime.getText())) {
            DidaDialogUtils.showAlert(this, "请选择开始日期");
        } else {
            Date date = DidaTimeUtils.getFormatDate(
                    request.getBeginDate() + " " + request.getBeginTime(),
                    DATE_FORMAT_YEAR_TO_MINUTE);
            // The begin time is compared with the moment of submit, so a form left open past its
            // start time is refused.
            if (date != null && date.before(new Date())) {
                DidaDialogUtils.showAlert(this, "球局已开始");
            } else {
                //开始与结束须在同一天
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Both dates are parsed with the same day-only pattern, so time of day is ignored.
                // A 23:00 start whose computed end falls on the next date is refused. A parse
                // failure leaves isOK false.
                try {
                    Date dateBegin = dateFormat.parse(request.getBeginDate());
                    Date dateEnd = dateFormat.parse(request.getEndDate());
                    if (!dateBegin.equals(dateEnd)) {
                        DidaDialogUtils.showAlert(this, "不支持跨天时间段");
                    } else {
                        isOK = true;
                    }
                } catch (ParseException e) {
                }
            }
        }
        return isOK;
    }

    /**
     * For club games the team id is set and visibility comes from isClubPrivate; private club
     * games also get the club category. This overrides whatever the type row held.
     */
    private void createTodayGame() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        //俱乐部约场
        if(clubId!=-1){
            request.setTeamId(clubId);
            if(isClubPrivate){
                request.setVisibility(Game.VISIBILITY_PRIVATE);
                request.setCategory(Game.CATEGORY_CLUB);
            }else{
                request.setVisibility(Game.VISIBILITY_PUBLIC);
            }
        }

        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        api.createGame(token, request)
                .compose(RxJavaHelper.<ResponseGetGameDetails>observeOnMainThread()).subscribe(
                new RxSubscriber<ResponseGetGameDetails>(this) {
                    @Override
                    public void onSuccess(ResponseGetGameDetails responseGetGameDetails) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // Club games post ClubActionEvent.CREATECLUBGAME and others post
                        // GameDetailEvent.CREATEGAME, so the matching screens can react.
                        if(clubId!=-1){
                            EventBus.getDefault().post(ClubActionEvent.CREATECLUBGAME);
                        }else{
                            EventBus.getDefault().post(GameDetailEvent.CREATEGAME);
                        }

                        Game game = null;
                        if (responseGetGameDetails != null) {
                            game = responseGetGameDetails.getItem();
                        }
                        // When the screen was opened to send a chat message, the created game goes
                        // back in the result under "chat_game_detail". Otherwise the details
                        // screen opens for the new id. Both paths close this screen.
                        if (sendMessage) {
                            Intent data = new Intent();
                            data.putExtra("chat_game_detail", game);
                            setResult(RESULT_OK, data);

                        } else {
                            Intent intent = new Intent(TodayGameActivity.this, GameListDetailsActivity.class);
                            if (game != null) {
                                intent.putExtra("param_game_id", game.getId());
                                intent.putExtra("param_has_animation", true);
                            }
                            DidaDialogUtils.showAlert(TodayGameActivity.this, "创建球局成功");
                            startActivity(intent);
                        }
                        finish();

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

    /**
     * Parses the text with the given pattern. Empty or unparseable text gives the current time
     * instead.
     */
    private Calendar getCalendar(String dateTime, String format) {
        Calendar currentCalendar = Calendar.getInstance();
        Date date = DidaTimeUtils.getFormatDate(dateTime, format);
        if (date == null) {
            date = new Date();
        }
        currentCalendar.setTime(date);
        return currentCalendar;
    }

    /**
     * Opens a date and time picker seeded from the shown begin time. If the label is empty,
     * getCalendar falls back to now and the hour is moved one ahead with minute 0.
     */
    private void showTimeDialog() {
        String strStartTime = "";
        if (tvSelectBeginTime.getText() != null) {
            strStartTime = tvSelectBeginTime.getText().toString();
        }
        Calendar startTimecalendar = getCalendar(strStartTime, DATE_FORMAT_YEAR_TO_MINUTE);
        int startTimeHour; if (TextUtils.isEmpty(strStartTime)) {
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
        datePickerStart.init(startTimecalendar.get(Calendar.YEAR),
                startTimecalendar.get(Calendar.MONTH),
                startTimecalendar.get(Calendar.DAY_OF_MONTH),
                this);
        if (datePickerStart != null) {
            try {
                // Each spinner column gets one sixth of the screen width minus 32dp of padding. On
                // a 1080-pixel screen where 32dp comes to 96 pixels, that is 984 / 6 = 164 pixels.
                int maxWidth = DeviceUtils.getWidthPixels() - DeviceUtils.dp2px(App.getInstance().getContext(), 2 * 16);
                int widthNumberPicker = maxWidth / 6;
                //修改dayPicker宽度
                ViewGroup dpSpinner = findNumberPickerParent(datePickerStart);
                if (dpSpinner != null) {
                        // Every child of the found row is cast to NumberPicker. If a layout breaks
                        // this, the exception is caught below and the pickers keep their default
                        // widths.
                        LinearLayout spinner = (LinearLayout) dpSpinner;
                        for (int i = 0; i < spinner.getChildCount(); i++) {
                            NumberPicker numPicker = (NumberPicker) spinner.getChildAt(i);
                            LinearLayout.LayoutParams dpParams = new LinearLayout.LayoutParams(widthNumberPicker, LinearLayout.LayoutParams.WRAP_CONTENT);
                            dpParams.leftMargin = 0;
                            dpParams.rightMargin = 6;
                            numPicker.setLayoutParams(dpParams);
                        }
                }
                //修改timePicker宽度
                ViewGroup tpSpinner = findNumberPickerParent(timePickerStart);
                if (tpSpinner != null) {
                    LinearLayout spinner = (LinearLayout) tpSpinner;
                    for (int i = 0; i < spinner.getChildCount(); i++) {
                        NumberPicker numPicker = (NumberPicker) spinner.getChildAt(i);
                        LinearLayout.LayoutParams tpParams = new LinearLayout.LayoutParams(widthNumberPicker, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tpParams.leftMargin = 0;
                        tpParams.rightMargin = 6;
                        numPicker.setLayoutParams(tpParams);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timePickerStart.setIs24HourView(true);
        timePickerStart.setCurrentHour(startTimeHour);
        timePickerStart.setCurrentMinute(startTimeMinute);
        dialogStart = new AlertDialog.Builder(this)
                .setTitle(getDateTimeTitle())
                .setView(viewStart)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the chosen begin date and time into request and the label. The
                        // end time is set two hours later as a placeholder, and setRequest
                        // replaces it with the duration-based value on submit.
                        StringBuffer sbStart = new StringBuffer();
                        String startDate = String.format("%d-%02d-%02d", datePickerStart.getYear(), datePickerStart.getMonth() + 1, datePickerStart.getDayOfMonth());
                        String startTime = String.format("%02d:%02d", timePickerStart.getCurrentHour(), timePickerStart.getCurrentMinute());
                        request.setBeginDate(startDate);
                        request.setBeginTime(startTime);

                        sbStart.append(startDate);
                        sbStart.append(" ");
                        sbStart.append(startTime);
                        tvSelectBeginTime.setText(sbStart.toString());

                        request.setEndDate(startDate);
                        String endTime = String.format("%02d:%02d", timePickerStart.getCurrentHour() + 2, timePickerStart.getCurrentMinute());
                        request.setEndTime(endTime);
                        dialog.cancel();
                    }
                }).show();
    }

    private void changeCenter(LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Runs the debounced gym search on the main thread. It ignores msg.what, reads page and key
     * from the bundle, and does nothing once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TodayGameActivity> activityRef;

        MyHandler(TodayGameActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TodayGameActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    activity.FetchGyms(
                            bundle.getInt(BUNDLE_SEARCH_PAGE),
                            bundle.getString(BUNDLE_SEARCH_KEY));
                }
            }
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * After any pan or zoom, including changeCenter's animation, reloads nearby gyms around the
     * new center and replaces all markers.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        LatLng latLng = mapStatus.target;
        if (latLng != null) {
            getNearbyGyms(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Finds the tapped marker by reference in mMarkers and takes the gym at the same index in
     * gymList, then applies it through setCurrentGym.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < mMarkers.length; i++) {
            if (marker == mMarkers[i]) {
                selectedGym = gymList.get(i);
                if (selectedGym != null) {
                    setCurrentGym();
                }
            }
        }
        return false;
    }

    /**
     * Header rows shift positions: with one header, position 1 is adapter item 0. The header gives
     * -1 and the footer gives the adapter count, and both fall outside the check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ivMore.setVisibility(View.VISIBLE);
        int realPosition = position - lvGym.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            selectedGym = adapter.getItem(realPosition);
            setCurrentGym();
        }
    }

    /**
     * Empties the results and resets paging, so the next response starts again from page 1.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Shows the loading text only while a request is running; in every other case the footer ends
     * up hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            // 区分显示文本
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
            } else {
                tvListInfo.setText("没有更多的场馆了…");
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page when scrolling stops with the footer as the last visible row. With 30
     * gyms, 1 header and 1 footer, itemsLastIndex is 31. The page is count / 30 + 1, so 30 loaded
     * gyms request page 2 through the same debounced message that typing uses.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int itemsLastIndex = adapter.getCount() - 1 + lvGym.getHeaderViewsCount() + lvGym.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
            } else {
                int requestPage = (adapter.getCount() / 30) + 1;
                String searchKey = etSearchGym.getText().toString();
                Message message = new Message();
                message.what = MSG_SEARCH_WHAT;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_SEARCH_PAGE, requestPage);
                bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 100);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Remembers the index of the last visible row, headers and footers included, for
        // onScrollStateChanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            llCost.setVisibility((View.VISIBLE));
        } else {
            llCost.setVisibility(View.GONE);
            request.setOnlinePay(0);
        }
    }

    /**
     * Builds the dialog title from both pickers, formatted with the Chinese locale so it includes
     * the full weekday name. The pickers must already be inflated.
     */
    private String getDateTimeTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePickerStart.getYear(),
                datePickerStart.getMonth(),
                datePickerStart.getDayOfMonth(),
                timePickerStart.getCurrentHour(),
                timePickerStart.getCurrentMinute()
        );
        SimpleDateFormat sdf = null;
            sdf = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA);
        return sdf.format(calendar.getTime());
    }

    // 查找到DatePicker最里层为LinearLayout的那一层
    private ViewGroup findNumberPickerParent(ViewGroup group) {
        // Depth-first: returns the first group that has a NumberPicker as a direct child, or null
        // if none is found.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof NumberPicker) {
                    return group;
                } else if (child instanceof ViewGroup) {
                    ViewGroup result = findNumberPickerParent((ViewGroup) child);
                    if (result != null) return result;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the title in step with the chosen date. The null check covers the first opening, when
     * the picker's init call comes before dialogStart is assigned.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (dialogStart != null)
            dialogStart.setTitle(getDateTimeTitle());

    }

    /**
     * Turns off the location layer and recycles both marker bitmaps before destroying the MapView.
     * isMapVisiable is cleared first so a late redraw draws nothing.
     */
    @Override
    public void onDestroy() {
        isMapVisiable = false;
        mBaiduMap.setMyLocationEnabled(false);
        selectedMarkerBd.recycle();
        unSelectedMarkerBd.recycle();
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // Drops any pending debounced search so it does not run while the screen is paused.
        handler.removeMessages(MSG_SEARCH_WHAT);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Acts only on RESULT_OK. A created gym and a picked gym both pass through setCurrentGym, and
     * a description result replaces the label's text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CREATE_GYM) {
                // Coming back from gym creation brings back the button that re-opens the detail
                // panel.
                ivMore.setVisibility(View.VISIBLE);
                if (data != null && data.hasExtra("param_result_picked_gym")) {
                    selectedGym = (Gym) data.getSerializableExtra("param_result_picked_gym");
                    setCurrentGym();
                }
            }
            if (requestCode == REQUEST_GET_GYM && data != null && data.hasExtra("param_result_picked_gym")) {
                selectedGym = (Gym) data.getSerializableExtra("param_result_picked_gym");
                setCurrentGym();
            }
            if(requestCode == REQUEST_GAME_DESCRIPTION && data != null && data.hasExtra(
                    "param_game_description")){
                tvDescription.setText(data.getStringExtra(
                        "param_game_description"));
            }
        }
    }

    /**
     * Fills the game name with the gym name plus a suffix only when the name field is empty, so a
     * name the user typed is kept. It then copies the gym's id, name, address and coordinates into
     * request and moves the map to the gym.
     */
    private void setCurrentGym() {
        if (selectedGym != null) {
            KeyboardManager.hideKeyboard(this, etSearchGym);
            tvSelectGym.setText(selectedGym.getName());
            llSearchGym.setVisibility(View.GONE);
            String gameName=null;
            if(TextUtils.isEmpty(etName.getText().toString())){
                gameName = selectedGym.getName() + "球局";
            }else{
                gameName = etName.getText().toString();
            }
            etName.setText(gameName);
            etName.setSelection(gameName.length());
            request.setName(gameName);
            request.setGymId(selectedGym.getId());
            request.setGymName(selectedGym.getName());
            request.setAddress(selectedGym.getAddress());
            request.setLongitude(selectedGym.getLongitude());
            request.setLatitude(selectedGym.getLatitude());
            LatLng lng = new LatLng(selectedGym.getLatitude(), selectedGym.getLongitude());
            changeCenter(lng);
        }

    }
}
