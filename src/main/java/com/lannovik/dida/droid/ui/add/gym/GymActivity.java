/*
 * Shows a map of gyms near the user, with a looping pager of gym cards under it whose selection
 * stays matched to the map markers. onCreate builds the views and map, and onStart binds
 * LocationService and asks it for a location. When the map has loaded, fetchLocation centres on
 * the location stored under "1015" and calls getNearbyGyms, whose response fills the adapter and
 * mLatLngList and then calls setMarkerSelect to draw the markers. mLatLngList, mMarkers and the
 * pager pages share one index order, and current_position is the selected index in all three.
 * Panning the map refetches gyms around the new centre, while setCenterByUser keeps the map's own
 * centring moves from doing the same.
 */
package com.lannovik.dida.droid.ui.add.gym;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.lannovik.dida.droid.adapter.NearGymAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 附近健身房Activity
 */
public class GymActivity extends DidaBaseActivity
        implements View.OnClickListener, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMapStatusChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Sports-type filter sent with every gym request and passed on to the list and search screens.
     */
    private int selectedSportsType = 0;
    /**
     * Read by fetchLocation: when set, the next location it gets triggers one gym fetch, and the
     * flag is cleared.
     */
    private boolean isNeedFetchGym = false;
    /**
     * 地图
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * When true, the next location fetchLocation gets re-centres the map and fetches gyms; the
     * centre button sets it again.
     */
    private boolean isFirstLoc = true;
    /**
     * 地图移动结束时的中心位置
     */
    private LocationInfo mMapFinishLocation = null;
    private OverlayOptions mOverlayOptions;
    /**
     * Holds the same index as mLatLngList, so onMarkerClick can turn a tapped marker into a pager
     * page.
     */
    private Marker[] mMarkers;
    /**
     * The small icon is for unselected gyms and the large one for the selected gym; both are
     * recycled in onDestroy.
     */
    private BitmapDescriptor unSelectedMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_icon_place_small);
    private BitmapDescriptor selectedMarkerBd = BitmapDescriptorFactory.fromResource(R.drawable.gym_map_icon_place);

    /**
     * Positions of the gyms in the latest non-empty response, in response order.
     */
    private List<LatLng> mLatLngList = new ArrayList<>();

    private int current_position = 0;
    /**
     * setMarkerSelect draws markers only while this is true.
     */
    private boolean isMapVisiable = true;
    /**
     * False means the next map movement that finishes was started by code and must not trigger a
     * fetch; onMapStatusChangeFinish sets it back to true.
     */
    private boolean setCenterByUser = false;
    private LocationService.LocationBinder locationBinder;
    private LocationServiceConnection conn;
    /**
     * Asks for the next marker redraw or location to animate the map there; changeCenter clears
     * it.
     */
    private boolean isNeedCenter = false;

    /**
     * gym ViewPager
     */
    private LoopViewPager vpGym;
    private NearGymAdapter nearGymAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initMap, because initMapState reads mMapView, which initView
        // assigns.
        setContentView(R.layout.activity_gym);
        initView();
        initMap();
    }

    private void initView() {
        findViewById(R.id.tv_gym_back).setOnClickListener(this);
        findViewById(R.id.ivList).setOnClickListener(this);
        findViewById(R.id.iv_gym_search).setOnClickListener(this);
        findViewById(R.id.ivCenterLocation).setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);

        vpGym = (LoopViewPager) findViewById(R.id.near_gym);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vpGym.getLayoutParams();
        if (null == params) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The pager is 88% of the screen width, truncated to int, and 104dp high; on a 1080 px
        // wide screen that is (int) 950.4 = 950 px.
        params.width = (int) (DeviceUtils.getWidthPixels() * 0.88F);
        params.height = DeviceUtils.dp2px(App.getInstance().getContext(), 104.0F);
        vpGym.setLayoutParams(params);

        // The adapter is attached to the pager only in initViewPager, after the first non-empty
        // response.
        nearGymAdapter = new NearGymAdapter(this);
    }

    private void initMap() {
        initMapState();
        hiddenZoomControl();
    }

    /**
     * 定位
     */
    private void fetchLocation(LocationInfo location) {
        // After onDestroy mMapView is null, so a late call does nothing.
        if (location != null && mMapView != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude(location.getLatitude());
            locationInfo.setLongitude(location.getLongitude());

            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            // On the first location, or after a centring request, the map animates there and gyms
            // are fetched; isNeedFetchGym is cleared first so the block below does not send a
            // second request for the same location.
            if (isFirstLoc || isNeedCenter) {
                isFirstLoc = false;
                isNeedCenter = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                isNeedFetchGym = false;
                getNearbyGyms(ll.latitude, ll.longitude);
            }

            if (isNeedFetchGym) {
                isNeedFetchGym = false;
                getNearbyGyms(location.getLatitude(), location.getLongitude());
            }
        }
    }

    private void initMapState() {
        // The map is taken from the view here and kept in mBaiduMap for all later drawing and
        // camera moves.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // The first gym fetch waits until the map has loaded and uses the stored location, not a
        // fresh one from the service.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Logger.i("地图加载完成");
                fetchLocation(SPUtil.getObject("1015", LocationInfo.class));
            }
        });
        // The camera is placed on the stored location at zoom 15 straight away; with no stored
        // location a toast is shown and the map keeps its default view.
        LocationInfo locationInfo = SPUtil.getObject("1015",
                LocationInfo.class);
        if (locationInfo == null) {
            Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！",
                    Toast.LENGTH_SHORT).show();
        } else {
            LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
            MapStatus mapStatus = new MapStatus.Builder().zoom(15).target(latlng).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Hides the map's built-in zoom buttons by scanning the MapView's direct children for the
     * first ZoomControls.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gym_back:
                finish();
                break;
            case R.id.ivList:
                UmengManager.getInstance().customEvent(this, "gym_list_icon");
                // If the user never panned the map, the list screen gets the stored location
                // instead of a map centre.
                if (mMapFinishLocation == null) {
                    mMapFinishLocation = SPUtil.getObject("1015",
                            LocationInfo.class);
                }
                Intent intent = new Intent(this, NearbyGymsActivity.class);
                intent.putExtra("param_sports_type", selectedSportsType);
                intent.putExtra("param_location", mMapFinishLocation);
                startActivity(intent);
                break;
            case R.id.iv_gym_search:
                UmengManager.getInstance().customEvent(this, "gym_search_icon");
                Intent search = new Intent(this,SearchGymsActivity.class);
                search.putExtra("param_sports_type", selectedSportsType);
                startActivity(search);
                break;
            // The centre button asks the service for a new location, drops the selection, cards
            // and markers, and sets both flags so the next fetchLocation re-centres and fetches.
            case R.id.ivCenterLocation:
                if (locationBinder != null) {
                    locationBinder.requestLocation();
                }
                current_position = 0;
                isFirstLoc = true;
                isNeedCenter = true;
                nearGymAdapter.clearGymList();
                mBaiduMap.clear();
                LocationInfo locationInfo = SPUtil.getObject("1015",
                        LocationInfo.class);
                if (locationInfo == null) {
                    Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                // When this animation ends, onMapStatusChangeFinish fetches gyms around the new
                // centre if setCenterByUser is true at that point.
                changeCenter(latlng);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // 退出时关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // The null value is what the response callback checks to drop answers that arrive after
        // destruction.
        mMapView = null;
        super.onDestroy();

        // The marker bitmaps are recycled only after the map view that used them is destroyed.
        selectedMarkerBd.recycle();
        unSelectedMarkerBd.recycle();
    }

    @Override
    public void onPause() {
        // The MapView gets the activity's pause and resume calls forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    private void getNearbyGyms(double lat, double lon) {
        // The old markers are removed before the request is sent, so the map shows no pins while
        // it waits.
        mBaiduMap.clear();
        GymApiService api = RestClient.getGymApiService();
        // Longitude is passed before latitude, the reverse of this method's own parameter order.
        api.getNearbyGyms(lon, lat, GymApiService.SEARCH_GYM_DEFAULT_RANGE,
                selectedSportsType, GymApiService.STATE_OPEN, "all",
                1, 10,false)
                .compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGyms>(this) {
                    @Override
                    public void onSuccess(ResponseGetGyms response) {
                        // An answer that arrives after onDestroy (mMapView is then null) is dropped.
                        if (mMapView == null) {
                            return;
                        }
                        List<Gym> gymList = response.getItems();
                        // A null or empty result returns early, so mLatLngList, mMarkers and the
                        // adapter keep the previous gyms.
                        if (null == gymList || 0 == gymList.size()) {
                            return;
                        }

                        mLatLngList.clear();
                        //init ViewPager
                        initViewPager(gymList);
                        // The new adapter puts the pager back on its first gym.
                        current_position = 0;

                        for (Gym g : gymList) {
                            LatLng ll = new LatLng(g.getLatitude(), g.getLongitude());
                            mLatLngList.add(ll);
                        }

                        // mMarkers is sized to the new list before the redraw; with 3 gyms it has
                        // 3 slots, and gym 0 gets the large icon because current_position is 0.
                        mMarkers = new Marker[mLatLngList.size()];
                        setMarkerSelect();
                    }

                    // Each response puts the list into the adapter and sets the adapter on the
                    // pager again, with 6dp between pages and one page kept on each side.
                    private void initViewPager(List<Gym> gymList) {
                        nearGymAdapter.setGymList(gymList);

                        int margin = DeviceUtils.dp2px(App.getInstance().getContext(),
                                6.0F);
                        vpGym.setPageMargin(margin);
                        vpGym.setOnPageChangeListener(GymActivity.this);
                        vpGym.setOffscreenPageLimit(1);
                        vpGym.setAdapter(nearGymAdapter);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * marker 点击监听
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A reference match finds the tapped marker's index, and the pager is moved to that page;
        // the pager's page change is handled by onPageSelected.
        for (int i = 0; i < mMarkers.length; i++) {
            if (marker == mMarkers[i]) {
                current_position = i;
                vpGym.setCurrentItem(current_position);
            }
        }
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * 地图状态改变结束
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Only a movement started by the user refetches. The flag starts false, so the first
        // movement that finishes after start is ignored. If the user swipes a card, onPageSelected
        // sets it false, the centring animation ends here without a fetch and sets it true again,
        // and the next drag by the user fetches gyms.
        if (setCenterByUser) {
            mMapFinishLocation = new LocationInfo();
            LatLng latLng = mapStatus.target;
            // The new centre is kept so the list screen opens around the area the user panned to.
            if (latLng != null) {
                mMapFinishLocation.setLatitude(latLng.latitude);
                mMapFinishLocation.setLongitude(latLng.longitude);
                getNearbyGyms(latLng.latitude, latLng.longitude);
            }

        }
        else {
            setCenterByUser = true;
        }
        setCenterByUser = true;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a card redraws the markers with the new highlight and centres the map on that
        // gym; clearing setCenterByUser stops that centring from triggering a fetch.
        setCenterByUser = false;
        current_position = position;
        isNeedFetchGym = false;
        isNeedCenter = true;
        setMarkerSelect();
    }

    /**
     * Removes every overlay and adds one marker for each position in mLatLngList, the one at
     * current_position with the large icon, and stores each returned Marker at its index for
     * onMarkerClick.
     */
    public void setMarkerSelect() {
        try {
            if(mBaiduMap != null)
            {
                mBaiduMap.clear();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The markers are drawn here on the calling main thread, which owns the map and the marker
        // data. The executor is shut down without running a task.
        ExecutorService service = Executors.newSingleThreadExecutor();
        new Runnable() {
            @Override
            public void run() {
                if (isMapVisiable) {
                    for (int i = 0; i < mLatLngList.size(); i++) {
                        if (i == current_position) {
                            // Anchor (0.5, 0.8) puts the gym's position at the horizontal middle
                            // of the icon, 80% of the way down it.
                            mOverlayOptions = new MarkerOptions()
                                    .position(mLatLngList.get(i)).icon(selectedMarkerBd).anchor(0.5f,0.8f);
                            // mMarkers is null until the first non-empty response, so no marker is
                            // added before then.
                            if(mOverlayOptions != null&&mMarkers!=null&&mBaiduMap!=null)
                            {
                                mMarkers[i] = (Marker)mBaiduMap.addOverlay(mOverlayOptions);
                            }
                            if(isNeedCenter)
                            {
                                // The map centres on the selected gym only when a centre was
                                // requested; changeCenter then clears the request.
                                changeCenter(mLatLngList.get(i));
                            }
                        } else {
                            mOverlayOptions = new MarkerOptions()
                                    .position(mLatLngList.get(i)).icon(unSelectedMarkerBd).anchor(0.5f,0.8f);
                            if(mOverlayOptions != null&&mMarkers!=null&&mBaiduMap!=null)
                            {
                                mMarkers[i] = (Marker)mBaiduMap.addOverlay(mOverlayOptions);
                            }
                        }
                    }
                }
            }
        }.run();
        service.shutdown();
    }

    private void changeCenter(LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
        // The request is cleared even when there is no map to animate.
        isNeedCenter = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart binds with a new connection object, which onStop then uses to unbind.
        Intent service = new Intent(this, LocationService.class);
        conn = new GymActivity.LocationServiceConnection();
        bindService(service, conn, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(conn);
    }

    /**
     * 定位服务连接
     */
    public class LocationServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, the service is asked for a location; the centre button asks again with
            // this same binder.
            locationBinder = (LocationService.LocationBinder)service;
            if (locationBinder != null) {
                locationBinder.requestLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
