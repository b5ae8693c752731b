/*
 * Lists gyms near the user in a pull-to-refresh list that loads more pages as the user scrolls.
 * The location comes from the CacheFacade cache; if none is cached, a Baidu LocationClient is
 * started, and each fix it reports is cached before page 1 is fetched. fetchNearbyGyms reads that
 * cached fix, calls getNearbyGyms, replaces the list on page 1 or appends on later pages, and sets
 * isLastPage from the server's total. isFetching is set before each request and cleared in both
 * callbacks, and it keeps scroll and refresh from starting a second request.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyGymsActivity extends DidaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "NearbyGymsActivity";

    public static final String PARAM_LOCATION = "param_location";
    public static final String PARAM_SPORTS_TYPE = "param_sports_type";

    /**
     * Total reported by the server on the last successful response.
     */
    private int totalItemCount;
    private GymListAdapter adapter;
    private boolean isLastPage = false;
    private boolean isFetching = false;
    /**
     * Index of the last visible row, kept by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex;
    RelativeLayout sreach_layout;
    private Dialog waitingDlg;
    private SwipeRefreshLayout srlList;
    private ListView lvGym;
    private LocationClient mLocClient;
    private View rlNoData;
    private LocationInfo mBDLocation = null;
    private LinearLayout sreach_voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_gyms);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("附近的场馆");

        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvGym = (ListView) findViewById(R.id.lvGym);
        adapter = new GymListAdapter(this);

        sreach_layout = (RelativeLayout) findViewById(R.id.sreach_layout);
        sreach_voice = (LinearLayout) findViewById(R.id.sreach_voice);
        sreach_layout.setOnClickListener(this);
        sreach_voice.setOnClickListener(this);
        lvGym.setAdapter(adapter);
        lvGym.setOnItemClickListener(this);
        lvGym.setOnScrollListener(this);
        srlList.setOnRefreshListener(this);
        rlNoData = findViewById(R.id.rlNoData);
        // With no cached fix, gyms are loaded only after the location client reports one;
        // otherwise they load at once.
        if (CacheFacade.getLocationFix(this) == null) {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // A null fix is ignored and nothing is fetched.
                    if (bdLocation != null) {


                        LocationInfo mBDLocation = new LocationInfo();
                        mBDLocation.setLongitude(bdLocation.getLongitude());
                        mBDLocation.setLatitude(bdLocation.getLatitude());
                        mBDLocation.setCity(bdLocation.getCity());

                        // 缓存定位得到的经纬度数据
                        CacheFacade.storeLocationFix(NearbyGymsActivity.this, mBDLocation);

                        fetchNearbyGyms(1);
                    }
                }
            });
            LocationClientOption locOption = new LocationClientOption();
            locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll asks for Baidu's latitude/longitude coordinates, which are the values later
            // sent to getNearbyGyms.
            locOption.setCoorType("bd09ll");
            locOption.setIsNeedAddress(true);
            locOption.setScanSpan(10);
            mLocClient.setLocOption(locOption);
            mLocClient.start();
        } else {
            Logger.i("start:3");
            fetchNearbyGyms(1);
        }

    }

    private void fetchNearbyGyms(final int page) {

        // The field is filled from the cache only once and then reused, so a cached fix must exist
        // before the first call.
        if (mBDLocation == null) {
            mBDLocation = CacheFacade.getLocationFix(NearbyGymsActivity.this);
        }

        Logger.i("start:4");
        isFetching = true;
        GymApiService api = RestClient.getGymApiService();
        api.getNearbyGyms(mBDLocation.getLongitude(), mBDLocation.getLatitude(), 100, 0, 0, "all", page, 10, false, new Callback<ResponseGetGyms>() {
            @Override
            public void success(ResponseGetGyms responseGetGyms, Response response) {
                // Page 1 replaces the list, which lets refresh and the first load start clean.
                if (page == 1) {
                    adapter.clear();
                }
                isFetching = false;
                srlList.setRefreshing(false);
                totalItemCount = responseGetGyms.getTotalItems();
                adapter.appendListData(responseGetGyms.getItems());
                // The end is reached when the adapter holds at least the server total; for example
                // a total of 23 with 23 loaded makes isLastPage true.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
                Logger.i("page=" + page + ";totalItemCount=" + totalItemCount + ";count=" + responseGetGyms.getItems() + "adapterCount=" + adapter.getCount());

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                isFetching = false;
                Logger.i("page=" + page + ";failure=" + retrofitError.getMessage());
                srlList.setRefreshing(false);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume;

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                isConsume = true;
                break;
            }

            default: {
                isConsume = super.onOptionsItemSelected(item);
                break;
            }
        }

        return isConsume;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the last row including header and footer views; with 20 gyms and none of either
        // it is 19.
        int last = adapter.getCount() - 1 + lvGym.getHeaderViewsCount() + lvGym.getFooterViewsCount();
        Logger.i("start:6=last:" + last);
        // Loads more only once the list is idle, its last row is visible and no request is
        // running.
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == last && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page follows from the count: 20 loaded gives 20 / 10 + 1 = 3.
                int page = adapter.getCount() / 10 + 1;
                Logger.i("page=" + page + "count=" + adapter.getCount());
                fetchNearbyGyms(page);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header views shift click positions, so they are removed to get the adapter index.
        position -= lvGym.getHeaderViewsCount();

        if (adapter != null && adapter.getItem(position) != null) {
            if (position >= 0 && position <= adapter.getCount() - 1) {

                Gym gym = (Gym) adapter.getItem(position);
                if (gym != null) {

                    Intent intent = new Intent(NearbyGymsActivity.this, GymDetailsActivity.class);
                    intent.putExtra("param_gym_id", gym.getId());
                    intent.putExtra("param_sports_type", 0);

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is created only in onCreate; it is stopped here and started again in onResume.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location restarts on resume only while no fix is cached; once one is stored the client
        // stays stopped.
        if (mLocClient != null && !mLocClient.isStarted() && CacheFacade.getLocationFix(this) == null) {
            mLocClient.start();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh while a request is running just stops the spinner; otherwise paging state is
        // reset and page 1 reloads, which clears the list when it succeeds.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            isLastPage = false;
            visibleLastIndex = 0;
            rlNoData.setVisibility(View.GONE);
            fetchNearbyGyms(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sreach_layout:
                // The search icon records a Umeng custom event before opening search.
                UmengManager.getInstance().customEvent(this, "gym_list_search_icon");
                Intent intent = new Intent(NearbyGymsActivity.this, SearchGymsActivity.class);
                startActivity(intent);
                break;
            case R.id.sreach_voice:
                Intent nIntent = new Intent(NearbyGymsActivity.this, SearchVoiceGymActivity.class);
                startActivity(nIntent);
                break;


            default:
                break;
        }


    }
}
