/*
 * Shows the signed-in user's circles as a paged list, loading ten per request and appending each
 * page to the adapter. onCreate wires up the list, footer and refresh layout, then asks for page
 * 1. Scrolling to the footer while idle asks for the next page; pull-to-refresh and the cancel and
 * quit circle events clear the list and load page 1 again. The isFetching, isLastPage and
 * totalItemCount fields are shared between the request callbacks, the scroll handlers and
 * updateListInfo, which turns them into the footer text and the empty-state view. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lannovik.dida.droid.adapter.CircleListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Circle;
import com.lannovik.dida.droid.rest.model.ResponseGetMyCircle;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的球圈列表页面
 */
public class MyCircleActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout llToCircle;
    private ListView lvMyCircle;
    private TextView tvListInfo;
    private TextView tvBack;
    private ImageView tvCircleAdd;
    private CircleListAdapter adapter;
    private View footerView;
    /**
     * Set after each successful response to whether the adapter already holds at least
     * totalItemCount items; when true, reaching the bottom shows a toast instead of sending
     * another request.
     */
    private boolean isLastPage = false;
    // 是否正在获取列表
    private boolean isFetching = false;
    /**
     * Server-reported total from the last successful response; a value of zero or less on the last
     * page switches to the no-data view.
     */
    private int totalItemCount;
    /**
     * Written on every onScroll and compared in onScrollStateChanged with the footer's position to
     * detect that the bottom was reached.
     */
    private int visibleLastIndex; // 滚动位置的最后一个
    private View llNoData;
    private SwipeRefreshLayout srlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        lvMyCircle = (ListView) findViewById(R.id.lv_my_circle);
        footerView = View.inflate(MyCircleActivity.this, R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        // The footer is added before setAdapter, which older Android releases require for a
        // ListView footer to show.
        lvMyCircle.addFooterView(footerView);
        adapter = new CircleListAdapter(MyCircleActivity.this);
        lvMyCircle.setAdapter(adapter);
        lvMyCircle.setOnItemClickListener(this);
        lvMyCircle.setOnScrollListener(this);

        llNoData = findViewById(R.id.ll_circle_NoData);

        llToCircle = (LinearLayout) findViewById(R.id.ll_to_circle);
        llToCircle.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.tv_my_cirlce_back);
        tvBack.setOnClickListener(this);
        tvCircleAdd = (ImageView) findViewById(R.id.iv_my_circle_create);
        tvCircleAdd.setOnClickListener(this);
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);
        // Loads the first page once the views and listeners exist, because the callbacks touch
        // srlList, tvListInfo and the adapter.
        fetchMyCircle(1);

        // Pairs with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取我的球圈
     *
     * @param page 页码
     */
    private void fetchMyCircle(int page) {
        // Needs both a cached location fix and a current user; if either is null the method
        // returns without a request and without changing any view or flag.
        CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.getToken(this));
        BDLocation bdLocation = CacheFacade.getLocationFix(App.getInstance().getContext());
        User user = CacheFacade.getCurrentUser(MyCircleActivity.this);
        if (bdLocation != null && user != null) {
            // Set before updateListInfo so the footer shows the loading text; while true it also
            // blocks scroll paging and turns pull-to-refresh into a no-op.
            isFetching = true;
            updateListInfo(null);
            // The page size of 10 must match the divisor in onScrollStateChanged that works out
            // the next page number.
            apiService.getMyCircle(user.getUserId(), bdLocation.getLongitude(), bdLocation.getLatitude(), page, 10, new Callback<ResponseGetMyCircle>() {
                        @Override
                        public void success(ResponseGetMyCircle responseGetMyCircle, Response response) {
                            isFetching = false;
                            srlList.setRefreshing(false);
                            totalItemCount = responseGetMyCircle.getTotalItems();
                            ArrayList<Circle> newList = responseGetMyCircle.getItems();
                            // Items are appended, so callers must empty the adapter before asking
                            // for page 1 again, as onRefresh and onEventMainThread do.
                            adapter.appendListData(newList);
                            // Example: with a total of 25, the adapter holds 20 after page 2, so
                            // paging goes on; after page 3 it holds 25 and this becomes the last
                            // page.
                            if (totalItemCount > adapter.getCount()) {
                                isLastPage = false;
                            } else {
                                isLastPage = true;
                            }
                            updateListInfo(null);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            isFetching = false;
                            // isLastPage and the adapter are left as they were, so the next scroll
                            // to the bottom asks for the same page again.
                            updateListInfo(retrofitError);
                            srlList.setRefreshing(false);
                        }
                    }
            );
        }
    }

    /**
     * Checks state in a fixed order: loading text first, then the error message, then the
     * last-page case, and otherwise hides both the footer text and the no-data view.
     */
    private void updateListInfo(RetrofitError retrofitError) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (retrofitError != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(MyCircleActivity.this, retrofitError));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            // Only an empty total shows llNoData; a last page with items hides both views.
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.GONE);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This is the footer's position. Example: with 10 items, no headers and one footer it is
        // 10, so it matches visibleLastIndex only while the footer row is on screen.
        int lastIndex = adapter.getCount() - 1 + lvMyCircle.getHeaderViewsCount() + lvMyCircle.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(MyCircleActivity.this, R.string.msg_circle_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Integer division gives the next page: 10 items give 10 / 10 + 1 = 2, and 20
                // items give 3.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchMyCircle(requestPage);
            }
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts header and footer rows too. The totalItemCount parameter hides the field of the
        // same name, which this method leaves unchanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int realPosition = position - lvMyCircle.getHeaderViewsCount();
        // Rejects header and footer taps: a footer tap gives realPosition equal to the item count,
        // which fails the upper bound.
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Circle circle = (Circle) adapter.getItem(position);
            if (circle != null) {
                Intent i = new Intent(MyCircleActivity.this, CircleDetailActivity.class);
                // CircleDetailActivity gets the circle id under the key "circle_id".
                i.putExtra("circle_id", circle.getId());
                startActivity(i);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_cirlce_back:
                finish();
                break;
            case R.id.iv_my_circle_create:

                Intent intent1;

                // Users whose info is not bound go to CompleteUserInfoActivity instead of the
                // create-circle page.
                if (!CacheFacade.getCurrentUserInfo(MyCircleActivity.this).isBinded()) {

                    intent1 = new Intent(MyCircleActivity.this, CompleteUserInfoActivity.class);
                } else {

                    intent1 = new Intent(this, CreateCircleActivity.class);
                }

                startActivity(intent1);
                break;
            case R.id.ll_to_circle:
                Intent intent = new Intent(this, MainTabActivity.class);
                // Opens the main tab page with tab 0 selected, then closes this page.
                intent.putExtra("param_select_tab", 0);
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * EventBus delivers on the main thread. Cancelling or quitting a circle empties the list and
     * reloads page 1; other event values are ignored.
     */
    public void onEventMainThread(CircleDetailEvent circleDetailEvent) {
        switch (circleDetailEvent) {

            case CANCELCIRCLE:
            case QUITCIRCLE:
                adapter.setListData(null);
                fetchMyCircle(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A pull during a running request only stops the spinner; that request still finishes and
        // updates the list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchMyCircle(1);
        }

    }

    /**
     * Resets the paging state so the reload starts from page 1; totalItemCount is replaced by the
     * next successful response.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);

    }
}
