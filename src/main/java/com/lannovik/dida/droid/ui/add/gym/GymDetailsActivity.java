/*
 * Shows one gym's details screen: a header with the gym's photo, field type, hours, address and
 * reservation strip sits above a paged list of the gym's open games. Loading runs as a chain:
 * onCreate calls fetchGymInfo, whose success stores the gym and calls showGymInfo, which may call
 * fetchFieldInfo for per-day reservation counts and then resets the list and requests page 1 of
 * games. Further pages are requested from onScrollStateChanged when the footer row comes into
 * view. That request is guarded by the shared isFetching and isLastPage flags, which
 * updateListInfo turns into footer and empty-state views. A PayResultEvent from EventBus rebuilds
 * the reservation strip.
 */
package com.lannovik.dida.droid.ui.add.gym;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.BookFieldActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.GymReservePerDay;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own clicks and to the games list's scrolling; the scroll callbacks both fade the
 * title bar overlay and drive paging.
 */
public class GymDetailsActivity extends DidaBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Intent extra key for the gym id, read as a long; a missing value defaults to -1 and is
     * rejected in onCreate.
     */
    public static final String PARAM_GYM_ID = "param_gym_id";
    /**
     * Intent extra key for the sport code; it defaults to 0 and is forwarded unchanged to
     * GymMoreDetailsActivity.
     */
    public static final String PARAM_SPORTS_TYPE = "param_sports_type";

    private SimpleDraweeView sdvGymImage;
    private TextView tvGymFieldType;
    private TextView tvGymOpenTime;
    private TextView tvGymAddress;
    private ViewGroup llFieldList;
    private View llNoGames;
    private TextView tvTitle;

    /**
     * Overlay over the title bar whose alpha goes from 0 to 1 as the header scrolls up; see
     * onScroll.
     */
    private View colorLayer;
    private View headerView;

    private View rlGymNotSupportReserveSign;
    private View llReserveInfo;
    private TextView tvGameType;

    private TextView tvListInfo;
    private GameListAdapter adapter;
    /**
     * Adapter position of the last visible row, counting the header as position 0; it is set in
     * onScroll and compared with the footer position in onScrollStateChanged.
     */
    private int visibleLastIndex;

    /**
     * True once the loaded games reach the server total or a page request fails; it stops further
     * paging until clearList resets it.
     */
    private boolean isLastPage = false;
    /**
     * Set while a games page request is in flight, so scrolling cannot start a second one;
     * updateListInfo shows the loading text while it is true.
     */
    private boolean isFetching = false;

    /**
     * Total number of games reported by the server for the last successful page, not the number
     * loaded; a value of zero or less shows the empty view once paging ends.
     */
    private int totalItemCount;

    //这个活动主要负责显示某个球馆的详细信息
    private long gymId;
    private int sportsType;    //运动类型: 0-篮球；2-羽毛球

    /**
     * Null until fetchGymInfo succeeds; after that it feeds the header, the games request and
     * every screen started from onClick.
     */
    private Gym gym;


    /**
     * Single waiting dialog shared by fetchGymInfo and fetchFieldInfo: it is created on first use
     * and re-shown afterwards, and each request dismisses it on success or error.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gym_details);

        // A negative id shows an error alert and returns before any view is bound, so no request
        // is made.
        gymId = getIntent().getLongExtra(PARAM_GYM_ID, -1);
        if (gymId < 0) {  //param hasn't set...
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
            return;
        }

        sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);
        colorLayer = findViewById(R.id.colorLayer);
        // Starts fully transparent; onScroll raises the alpha as the header leaves the screen.
        colorLayer.setAlpha(0.0f);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ListView lvGames = (ListView) findViewById(R.id.lvGames);

        adapter = new GameListAdapter(this, R.layout.list_item_game);
        //init list header...
        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.list_header_gym_details, null);
        sdvGymImage = (SimpleDraweeView) headerView.findViewById(R.id.sdv_gym_image);
        tvGymFieldType = (TextView) headerView.findViewById(R.id.tvGymFieldType);
        tvGymOpenTime = (TextView) headerView.findViewById(R.id.tvGymOpenTime);
        tvGymAddress = (TextView) headerView.findViewById(R.id.tvGymAddress);
        rlGymNotSupportReserveSign = headerView.findViewById(R.id.rlGymNotSupportReserveSign);
        llReserveInfo = headerView.findViewById(R.id.llReserveInfo);
        llFieldList = (ViewGroup) headerView.findViewById(R.id.llFieldList);

        llNoGames = headerView.findViewById(R.id.llNoGames);

        tvGameType = (TextView) headerView.findViewById(R.id.tvGameType);


        // Header and footer are added before setAdapter, which older Android versions require; the
        // header takes adapter position 0 and the footer comes right after the last game.
        lvGames.addHeaderView(headerView);
        //友情提示用的
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        lvGames.addFooterView(footerView);

        lvGames.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        //注册点击监听
        lvGames.setOnScrollListener(this);
        tvTitle.setOnClickListener(this);


        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rl_gym_detail_more).setOnClickListener(this);
        rlGymNotSupportReserveSign.setOnClickListener(this);
        findViewById(R.id.llCreateNewGame).setOnClickListener(this);

        // Only the gym details are requested here; games and reservation info follow from
        // showGymInfo once the gym is known.
        fetchGymInfo();

        //注册eventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁eventbus
        EventBus.getDefault().unregister(this);
    }

    /**************************************************************************************
     *
     *
     * Fetching data...
     *
     *
     ***************************************************************************************/

    private void fetchGymInfo() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        GymApiService api = RestClient.getGymApiService();
        // Results are delivered on the main thread so the callbacks can touch views.
        api.getGymDetails(gymId, true)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Gym>(this) {

                    @Override
                    public void onSuccess(Gym response) {
                        waitingDlg.dismiss();
                        // Stores the gym before calling showGymInfo, which reads this field.
                        gym = response;
                        showGymInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        waitingDlg.dismiss();
                    }
                });
    }

    /**
     * Requests one page of 10 open games for the loaded gym and appends it to the adapter. The
     * page size of 10 must match the division in onScrollStateChanged that picks the next page
     * number.
     */
    private void fetchGymGames(int page) {
        isFetching = true;
        updateListInfo();

        if (gym == null) {
            return;
        }
        GymApiService api = RestClient.getGymApiService();
        api.getGymGames(gym.getId(), page, 10, GymApiService.STATE_OPEN).compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetGames>(this) {
            @Override
            public void onSuccess(ResponseGetGames responseGetGames) {
                isFetching = false;
                // Kept as the server total so isLastPage and the empty view can be judged against
                // it.
                totalItemCount = responseGetGames.getTotalItems();

                StringBuffer buff = new StringBuffer();
                // The header label is the sport name for codes 0 and 2 (no name for any other
                // code), then a fixed suffix, then the total in parentheses; for example, code 2
                // with 7 games ends in (7).
                switch (sportsType) {
                    case 0:
                        buff.append("篮球");
                        break;
                    case 2:
                        buff.append("羽毛球");
                        break;
                }
                buff.append("球局");
                buff.append("(").append(responseGetGames.getTotalItems()).append(")");
                tvGameType.setText(buff.toString());

                adapter.addListData(responseGetGames.getItems());
                // Paging ends when the loaded rows reach the total: with 23 games, pages 1 to 3
                // bring 10, 20 and 23 rows, and 23 <= 23 sets the flag.
                isLastPage = (totalItemCount <= adapter.getCount());
                updateListInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isFetching = false;
                // On failure the list is marked as the last page, so scrolling stops asking for
                // more. A failed first page also empties the list so the empty-state views show.
                isLastPage = true;
                if (page == 1) {
                    adapter.clear();
                }
                updateListInfo();
            }
        });
    }

    /**************************************************************************************
     *
     *
     * Display data...
     *
     *
     ***************************************************************************************/

    private void showGymInfo() {
        // Header fields are filled only when a gym is present; the list reset and first page
        // request below run either way.
        if (gym != null) {
            tvTitle.setText(gym.getName());

            String fieldTypeDesc = null;
            // Field type codes 0 to 3 map to unknown, indoor, outdoor and both; any other code
            // leaves the text empty because setText receives null.
            switch (gym.getFieldType()) {
                case 0:
                    fieldTypeDesc = App.getInstance().getString(R.string.str_unknow);
                    break;
                case 1:
                    fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_indoor);
                    break;
                case 2:
                    fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_outdoor);
                    break;
                case 3:
                    fieldTypeDesc = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
                    break;
            }
            tvGymFieldType.setText(fieldTypeDesc);
            tvGymOpenTime.setText(gym.getOpenTimePeriod());
            tvGymAddress.setText(gym.getAddress());

            // Gyms marked with a default picture get a bundled background instead of loading the
            // photo URL.
            if (gym.isDefaultPicture()) {
                sdvGymImage.setBackgroundResource(R.drawable.gym_bg);
            } else {
                ImageLoader.getInstance().display(sdvGymImage, gym.getPhoto());
            }

            // Opened gyms show the reservation strip and load its days. Others hide the strip and
            // show the call sign only when a phone number exists, since tapping the sign dials
            // that number.
            if (gym.isOpened()) {
                fetchFieldInfo();
                rlGymNotSupportReserveSign.setVisibility(View.GONE);
                llReserveInfo.setVisibility(View.VISIBLE);
            } else {
                llReserveInfo.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(gym.getPhone())) {
                    rlGymNotSupportReserveSign.setVisibility(View.VISIBLE);
                } else {
                    rlGymNotSupportReserveSign.setVisibility(View.GONE);
                }
            }
        }

        // Resets paging state before asking for page 1, so games from an earlier load are not
        // kept.
        clearList();
        fetchGymGames(1);
    }

    /**
     * Loads the gym's per-day reservation counts and appends one square tile per day to
     * llFieldList. It does not clear the container first, so a caller that reloads the strip must
     * remove the old tiles, as onEventMainThread does.
     */
    private void fetchFieldInfo() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        // Tiles are 80dp squares with an 8dp gap on the right, converted to pixels once for the
        // whole loop.
        int margin = DeviceUtils.dp2px(this, 8.0f);
        int size = DeviceUtils.dp2px(this, 80.0f);
        GymApiService api = RestClient.getGymApiService();
        api.getGymFieldInfo(gymId, 0, true).compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetGymReserveInfo>(this) {
            @Override
            public void onSuccess(ResponseGetGymReserveInfo responseGetGymReserveInfo) {
                waitingDlg.dismiss();
                // A total of zero leaves the strip empty.
                if (responseGetGymReserveInfo.getTotalItems() > 0) {
                    List<GymReservePerDay> perDays = responseGetGymReserveInfo.getItems();
                    Iterator<GymReservePerDay> iterator = perDays.iterator();
                    LayoutInflater inflater = LayoutInflater.from(GymDetailsActivity.this);
                    int count = 0;
                    while (iterator.hasNext()) {
                        GymReservePerDay gymReservePerDay = iterator.next();
                        View fieldInfoItem = inflater.inflate(R.layout.list_item_reserve_field, null);
                        TextView tvDate = (TextView) fieldInfoItem.findViewById(R.id.tvDate);
                        TextView tvNumber = (TextView) fieldInfoItem.findViewById(R.id.tvNumber);

                        // The label keeps the order date from its sixth character onward, followed
                        // by the weekday computed from the full date string.
                        String date = gymReservePerDay.getOrderDate().substring(5);
                        String week = DidaTimeUtils.getDayOfWeek(gymReservePerDay.getOrderDate());
                        Logger.i("获取到的时间格式是：" + gymReservePerDay.getOrderDate() + "日期：" + date + ";周：" + week);
                        String label = new StringBuilder(date).append(" ").append(week).toString();
                        tvDate.setText(label);
                        tvNumber.setText(String.valueOf(gymReservePerDay.getOrderInfo()));


                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.setMargins(0, 0, margin, 0);
                        fieldInfoItem.setLayoutParams(params);

                        llFieldList.addView(fieldInfoItem);

                        //需要记录一个数据，表示按下时，是哪个记录上的item
                        fieldInfoItem.setTag(count++);
                        fieldInfoItem.setOnClickListener(GymDetailsActivity.this);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                waitingDlg.dismiss();
            }
        });
    }
    /*************************************************************************************
     *
     *
     * Others
     *
     *
     *
     ***************************************************************************************/

    private void clearList() {
        // Empties the loaded games and resets paging so the next request starts from page 1;
        // zeroing visibleLastIndex keeps a stale position from matching the footer.
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * 更新球馆的球局列表底部提醒信息
     */
    private void updateListInfo() {
        // While a request runs, the footer shows the loading text. Otherwise the footer is hidden
        // and the header label is shown, except that a finished list with a total of zero or less
        // swaps the label for the empty view.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            tvGameType.setVisibility(View.VISIBLE);
            if (isLastPage) {  //显示没有更多球局了……
                if (totalItemCount <= 0) {
                    tvListInfo.setVisibility(View.GONE);
                    tvGameType.setVisibility(View.GONE);
                    llNoGames.setVisibility(View.VISIBLE);
                } else {
                    tvListInfo.setText("没有更多的球局了…");
                    tvListInfo.setVisibility(View.GONE);
                    llNoGames.setVisibility(View.GONE);
                }

            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title and the back arrow both close the screen.
        switch (v.getId()) {
            case R.id.tvTitle:
            case R.id.ivBack:
                finish();
                break;

            case R.id.llCreateNewGame:
                //创建球局
                UmengManager.getInstance().customEvent(this, "gym_detail_create_game");

                // The create dialog is offered only after the login check passes.
                if (DidaLoginUtils.checkLoginState2(this)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.str_create_game)
                            .setItems(R.array.create_game_only, (dialog, which) -> {
                                // Item 0 opens the today-game screen and item 1 the full game
                                // creation flow; both receive the gym under the same extra key.
                                switch (which) {
                                    case 0:
                                        Intent todayGameIntent = new Intent(this, TodayGameActivity.class);
                                        todayGameIntent.putExtra("param_gym_instance", gym);
                                        startActivity(todayGameIntent);
                                        break;

                                    case 1:
                                        Intent createGameIntent = new Intent(this, CreateGameActivityFirst.class);
                                        createGameIntent.putExtra("param_gym_instance", gym);
                                        startActivity(createGameIntent);
                                        break;
                                }
                            }).create();
                    alertDialog.show();
                }
                break;

            case R.id.rl_gym_detail_more:

                UmengManager.getInstance().customEvent(this, "gym_detail_info");
                Intent intent1 = new Intent(this, GymMoreDetailsActivity.class);
                // These keys are GymMoreDetailsActivity's own constants, so that screen reads the
                // gym and the sport code from them.
                intent1.putExtra(GymMoreDetailsActivity.PARAM_GYM, gym);
                intent1.putExtra(GymMoreDetailsActivity.PARAM_SPORTS_TYPE, sportsType);
                startActivity(intent1);
                break;

            case R.id.rlGymNotSupportReserveSign: {
                // showGymInfo makes this sign visible only when the gym has a phone number.
                Intent phoneCallIntent = DeviceUtils.getPhoneCallIntent(gym.getPhone());
                startActivity(phoneCallIntent);
            }
            break;

            case R.id.llReserveField: {
                if (DidaLoginUtils.checkLoginState(this)) {
                    //查看某个场的详细信息
                    Integer selectIndex = (Integer) v.getTag();
                    Intent bookIntent = new Intent(this, BookFieldActivity.class);
                    bookIntent.putExtra("param_gym", gym);
                    if (selectIndex != null) {
                        bookIntent.putExtra("book_select", selectIndex.intValue());
                    }
                    startActivity(bookIntent);
                }
            }
            break;

        }
    }


    /**************************************************************************
     *
     *
     * Event processor...  for onEvent...
     *
     *
     **************************************************************************/
    public void onEventMainThread(PayResultEvent event) {
        // A submitted order changes the reservation counts, so the strip is cleared and reloaded;
        // clearing first keeps fetchFieldInfo from appending a second set of tiles.
        switch (event) {
            case SUMMBITORDER:
                Logger.i("更新");
                llFieldList.removeAllViews();
                fetchFieldInfo();
                break;
        }
    }

    /**************************************************************************
     *
     *
     * Interface processor...
     * 监听球局列表的滚动，以便进行分页显示
     *
     *
     **************************************************************************/

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With the header at position 0 and games at positions 1 to count, the footer sits at
        // count + 1. Reaching it while idle, not fetching and not on the last page loads the next
        // page.
        int itemsLastIndex = adapter.getCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex + 1
                && !isFetching && !isLastPage) {
            //already last item...fetch more...
            int page = adapter.getCount() / 10 + 1;  //page start from 1...
            fetchGymGames(page);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        //更改顶部颜色
        float scroll = -headerView.getTop();
        float dua = sdvGymImage.getHeight() - colorLayer.getHeight();
        float left = 1;
        if (scroll < dua) {
            left = scroll / dua;
        }
        colorLayer.setAlpha(left);

        // The totalItemCount parameter shadows the field of the same name and is not used; only
        // the last visible position is kept. For example, first visible 3 with 8 visible rows
        // gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;//减去最后一项1项
    }

}
