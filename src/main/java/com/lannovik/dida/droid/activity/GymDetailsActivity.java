/*
 * Shows one gym's details screen, with games listed under a header that holds the gym's facts.
 * Loading is chained: fetchGymInfo stores the gym and calls showGymInfo. showGymInfo loads per-day
 * reservation tiles through fetchFieldInfo when the gym is bookable, then resets the game list and
 * requests page 1 through fetchGymGames. Later pages load as the user scrolls to the footer; the
 * isFetching, isLastPage, totalItemCount and visibleLastIndex fields coordinate this. A
 * SUMMBITORDER PayResultEvent rebuilds the tiles, and onScroll fades a color layer over the title
 * bar.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.GymReservePerDay;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click and scroll listener, so every wired view and the list route into onClick
 * and the two scroll callbacks.
 */
public class GymDetailsActivity extends DidaBaseActivity implements OnClickListener, OnScrollListener {

    /**
     * Intent extra carrying the gym id as a long; a missing or negative value stops setup in
     * onCreate.
     */
    public static final String PARAM_GYM_ID = "param_gym_id";
    /**
     * Intent extra for the sport code; defaults to 0, picks the label prefix in fetchGymGames and
     * is forwarded to GymMoreDetailsActivity.
     */
    public static final String PARAM_SPORTS_TYPE = "param_sports_type";

    private View headerView;
    private View footerView;
    /**
     * Overlay whose alpha onScroll drives from 0, with the header at the top, to 1 once the image
     * has scrolled under it.
     */
    private View colorLayer;
    private ListView lvGames;
    private GameListAdapter adapter;
    private TextView tvTitle;
    private TextView tvListInfo;

    private SimpleDraweeView sdvGymImage;

    private TextView tvGymFieldType;
    private TextView tvGymOpenTime;
    private TextView tvGymAddress;
    private View rlGymNotSupportReserveSign;
    private View llReserveInfo;
    /**
     * Holds the per-day reservation tiles; fetchFieldInfo only appends, so the container must be
     * cleared before refetching.
     */
    private ViewGroup llFieldList;
    private View llNoGames;
    private TextView tvGameType;

    private long gymId;
    private Gym gym;
    private int sportsType;
    /**
     * One waiting dialog shared by fetchGymInfo and fetchFieldInfo; it is created on first use and
     * shown again afterwards.
     */
    private Dialog waitingDlg;

    /**
     * Adapter position of the last visible row, counting the header as position 0; onScroll
     * records it for the load-more check.
     */
    private int visibleLastIndex;
    /**
     * Server-reported total game count from the last successful page; onScroll's parameter of the
     * same name shadows it, so only fetchGymGames writes it.
     */
    private int totalItemCount;
    /**
     * Set once all games are loaded or a page request fails; while true, scrolling requests no
     * further pages.
     */
    private boolean isLastPage = false;

    /**
     * Keeps onScrollStateChanged from starting a second page request while one is pending, and
     * makes updateListInfo show the loading text.
     */
    private boolean isFetching = false;// 数据是否正在获取中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gym_details);
        gymId = getIntent().getLongExtra(PARAM_GYM_ID, -1);
        // Without a valid id nothing else is set up: no views are bound, no listeners are set, no
        // request is made and no EventBus registration happens.
        if (gymId < 0) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
            return;
        }

        sportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);

        colorLayer = findViewById(R.id.colorLayer);
        // Starts fully transparent so the header image shows until the list is scrolled.
        colorLayer.setAlpha(0.0f);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        lvGames = (ListView) findViewById(R.id.lvGames);
        adapter = new GameListAdapter(this);
        // init headerView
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
        // The header is added before setAdapter and takes position 0, which shifts every game row
        // by one.
        lvGames.addHeaderView(headerView);
        // init headerView

        // init footerView
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        // The footer sits at position adapter count + 1; onScrollStateChanged compares against
        // this position to detect the end of the list.
        lvGames.addFooterView(footerView);
        // init footerView
        lvGames.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        lvGames.setOnScrollListener(this);
        tvTitle.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rl_gym_detail_more).setOnClickListener(this);

        rlGymNotSupportReserveSign.setOnClickListener(this);
        findViewById(R.id.llCreateNewGame).setOnClickListener(this);
        fetchGymInfo();
        // Enables delivery of PayResultEvent to onEventMainThread; onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the gym by id and, on success, hands it to showGymInfo, which drives every other
     * request; a failure only shows a connection alert, so the header stays unfilled.
     */
    private void fetchGymInfo() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        GymApiService api = RestClient.getGymApiService();
        api.getGymDetails(gymId, true, new Callback<Gym>() {

            @Override
            public void failure(RetrofitError error) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorAlert(GymDetailsActivity.this, error);
            }

            @Override
            public void success(Gym response, Response resp) {
                waitingDlg.dismiss();
                gym = response;
                showGymInfo();
            }
        });

    }

    /**
     * Requests one page of 10 games for the loaded gym; page numbers start at 1. The flags set
     * here and in the callbacks tell updateListInfo what to show and onScrollStateChanged whether
     * another page may be requested.
     */
    private void fetchGymGames(final int page) {
        isFetching = true;
        updateListInfo(null);
        // The request is made only once gym is loaded, because the id comes from the gym object.
        if (gym != null) {
            GymApiService api = RestClient.getGymApiService();
            api.getGymGames(gym.getId(), page, 10, 0, new Callback<ResponseGetGames>() {

                @Override
                public void failure(RetrofitError error) {
                    isFetching = false;
                    // Marking the list finished on failure stops scroll-triggered retries; a
                    // failure on page 1 also empties the list.
                    isLastPage = true;
                    if (page == 1) {
                        adapter.setListData(null);
                    }
                    updateListInfo(null);
                }

                @Override
                public void success(ResponseGetGames response, Response resp) {
                    isFetching = false;
                    totalItemCount = response.getTotalItems();
                    StringBuffer buff = new StringBuffer();
                    // Only sport codes 0 and 2 get a sport-name prefix; other codes show the
                    // generic suffix alone, followed by the total, e.g. (23).
                    switch (sportsType) {
                        case 0:
                            buff.append("篮球");
                            break;
                        case 2:
                            buff.append("羽毛球");
                            break;
                    }
                    buff.append("球局");
                    buff.append("(").append(response.getTotalItems()).append(")");
                    tvGameType.setText(buff.toString());
                    List<Game> newList = response.getItems();
                    // New games are appended, so the pages accumulate; clearList empties the
                    // adapter before page 1 is requested.
                    adapter.appendListData(newList);
                    // E.g. with a total of 23: after pages 1 and 2 the adapter holds 20, so more
                    // remain; after page 3 it holds 23 and the list is marked last.
                    if (totalItemCount <= adapter.getCount()) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                    }
                    updateListInfo(null);
                }
            });
        }
    }

    /**
     * Fills the header from gym and sets up the reservation area, then clears the game list and
     * requests page 1 even when gym is null.
     */
    private void showGymInfo() {
        if (gym != null) {
            tvTitle.setText(gym.getName());
            String text = null;
            // Codes 0 to 3 map to labels; any other code leaves text null, which clears the view.
            switch (gym.getFieldType()) {
                case 0:
                    text = App.getInstance().getString(R.string.str_unknow);
                    break;
                case 1:
                    text = App.getInstance().getString(R.string.str_fieldtype_indoor);
                    break;
                case 2:
                    text = App.getInstance().getString(R.string.str_fieldtype_outdoor);
                    break;
                case 3:
                    text = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
                    break;
            }
            tvGymFieldType.setText(text);
            tvGymOpenTime.setText(gym.getOpenTimePeriod());
            tvGymAddress.setText(gym.getAddress());

            // 使用默认图片
            if(gym.isDefaultPicture()){
                sdvGymImage.setBackgroundResource(R.drawable.gym_bg);
            }else {
                ImageLoader.getInstance().display(sdvGymImage, gym.getPhoto());
            }

            // Bookable gyms load per-day tiles; other gyms show the call sign only when a phone
            // number exists, since tapping it dials that number.
            if (gym.isOpened()) {// 支持预订
                fetchFieldInfo();
                rlGymNotSupportReserveSign.setVisibility(View.GONE);
                llReserveInfo.setVisibility(View.VISIBLE);
            } else {// 不支持预订
                llReserveInfo.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(gym.getPhone())) {// 给了电话
                    rlGymNotSupportReserveSign.setVisibility(View.VISIBLE);
                } else {// 没给电话
                    rlGymNotSupportReserveSign.setVisibility(View.GONE);
                }
            }
        }
        clearList();
        fetchGymGames(1);
    }

    /**
     * Loads per-day reservation info and appends one square tile per day to llFieldList; the 80dp
     * tile size and 8dp right gap are converted to pixels once, before the request.
     */
    private void fetchFieldInfo() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        int margin = DidaTelephonyUtils.dp2px(this, 8);
        int size = DidaTelephonyUtils.dp2px(this, 80);
        GymApiService api = RestClient.getGymApiService();
        api.getGymFieldInfo(gymId, 0, true, new Callback<ResponseGetGymReserveInfo>() {

            @Override
            public void failure(RetrofitError error) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorToast(GymDetailsActivity.this, error);
            }

            @Override
            public void success(ResponseGetGymReserveInfo response, Response resp) {
                waitingDlg.dismiss();
                // An empty result adds nothing and leaves any existing tiles in place.
                if (response.getTotalItems() > 0) {
                    int i = 0;
                    List<GymReservePerDay> list = response.getItems();
                    Iterator<GymReservePerDay> iterator = list.iterator();
                    LayoutInflater inflater = LayoutInflater.from(GymDetailsActivity.this);
                    while (iterator.hasNext()) {
                        GymReservePerDay reservePerDay = iterator.next();
                        View view = inflater.inflate(R.layout.list_item_reserve_field, null);
                        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                        TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                        String dateLabel = DidaTextUtils.getReserveFieldCustomDateLabel(reservePerDay.getOrderDate());
                        tvDate.setText(dateLabel);
                        // Concatenating with an empty string hands setText a String, so a numeric
                        // value is shown as text rather than looked up as a resource id.
                        tvNumber.setText(reservePerDay.getOrderInfo() + "");
                        Logger.i("number=" + reservePerDay.getOrderInfo());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.setMargins(0, 0, margin, 0);
                        view.setLayoutParams(params);
                        llFieldList.addView(view);
                        // The tag records the tile's day index, counting from 0; onClick reads it
                        // back as the booking selection.
                        view.setTag(i++);
                        view.setOnClickListener(GymDetailsActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Resets the list and paging state before page 1: empties the adapter, allows paging again and
     * hides the footer text.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Picks the footer and label state by checking isFetching, then the error argument, then
     * isLastPage, in that order. A finished list whose total is zero hides the game-type label and
     * shows llNoGames; otherwise the footer is hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (error != null) {// error exception
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
            } else {
                tvGameType.setVisibility(View.VISIBLE);
                if (isLastPage) {
                    if (totalItemCount <= 0) {
                        tvListInfo.setVisibility(View.GONE);
                        tvGameType.setVisibility(View.GONE);
                        llNoGames.setVisibility(View.VISIBLE);
                    } else {
                        tvListInfo.setText("没有更多的球局了…");
                        tvListInfo.setVisibility(View.GONE);
                        llNoGames.setVisibility(View.GONE);
                    }
                } else {// normal
                    tvListInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title and the back icon both close the screen.
            case R.id.tvTitle:
            case R.id.ivBack:
                finish();
                break;

            // Creating a game needs a logged-in user whose account is bound; otherwise the login
            // or profile-completion screen opens instead.
            case R.id.llCreateNewGame:
                UmengManager.getInstance().customEvent(this, "gym_detail_create_game");
            	// 点击创建新球局
                if (CacheFacade.getCurrentUser(this) == null) {
                    // 未登录
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (!CacheFacade.getCurrentUserInfo(this).isBinded()) {
                    // 未绑定
                    Intent intent = new Intent(this, CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
                            R.string.str_create_game).setItems(R.array.create_game_only,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 opens TodayGameActivity and item 1 opens
                                    // CreateGameActivityFirst, both receiving the gym; other
                                    // indexes do nothing.
                                    switch (which) {
                                        case 0:
                                            Intent intent = new Intent(GymDetailsActivity.this, TodayGameActivity.class);
                                            intent.putExtra("param_gym_instance", gym);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            intent = new Intent(GymDetailsActivity.this, CreateGameActivityFirst.class);
                                            intent.putExtra("param_gym_instance", gym);
                                            startActivity(intent);
                                        default:
                                            break;
                                    }
                                }

                            }).create();
                    alertDialog.show();
                }
                break;

            case R.id.rl_gym_detail_more:
                UmengManager.getInstance().customEvent(this, "gym_detail_info");
            	// 点击查看更多
                Intent intent = new Intent(this, GymMoreDetailsActivity.class);
                // Passes the already loaded gym object and the sport code, so the next screen
                // needs no request to show them.
                intent.putExtra(GymMoreDetailsActivity.PARAM_GYM, gym);
                intent.putExtra(GymMoreDetailsActivity.PARAM_SPORTS_TYPE, sportsType);
                startActivity(intent);
                break;

            case R.id.rlGymNotSupportReserveSign:
            	// 拨打电话
                intent = DidaTelephonyUtils.getPhoneCallIntent(gym.getPhone());
                startActivity(intent);
                break;

            // Booking requires login first; after logging in the user must tap again, because
            // nothing resumes the booking.
            case R.id.llReserveField:
            	// 未登录则先登录在订场
                if (CacheFacade.getCurrentUser(this) == null) {
                    // 未登录
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }

                // Tiles built in fetchFieldInfo carry their day index as the tag; a view without a
                // tag starts booking with no preselected day.
                Integer fieldIndex = (Integer) v.getTag();
                intent = new Intent(this, BookFieldActivity.class);
                intent.putExtra("param_gym", gym);
                if(fieldIndex != null) {
                	intent.putExtra("book_select", fieldIndex.intValue());
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread; after an order is submitted, the tiles are removed
     * before refetching, because fetchFieldInfo only appends.
     */
    public void onEventMainThread(PayResultEvent event ) {
        switch (event) {
            case SUMMBITORDER:
                Logger.i("更新");
                llFieldList.removeAllViews();

                fetchFieldInfo();
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Positions are header 0, games 1 to count, footer count + 1; a load fires when the list
        // is idle, the footer is the last visible row, and no request is pending or finished.
        int itemsLastIndex = adapter.getCount();

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == (itemsLastIndex + 1)
                && !isFetching && !isLastPage) {
            // automatically load next page
            int requestPage = (adapter.getCount() / 10) + 1;
            fetchGymGames(requestPage);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // scroll is how far the header has moved up, and alpha rises linearly until the image
        // bottom meets the layer bottom; e.g. image 600px and layer 150px give sum 450, so scroll
        // 225 gives alpha 0.5 and 450 or more gives 1.
        float scroll = -headerView.getTop();
        float sum = sdvGymImage.getHeight() - colorLayer.getHeight();
        float alpha = 1;
        if (scroll < sum) {
            alpha = scroll / sum;
        }
        colorLayer.setAlpha(alpha);
        // Last visible adapter position, header included; e.g. first 3 with 5 visible gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

}
