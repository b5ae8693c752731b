/*
 * Shows gyms near a location on a Baidu map, with a horizontally paged card list kept in step with
 * the map markers. The map opens on the cached location fix. Once the map loads, fetchLocation
 * uses that fix to recenter and query gyms through getNearbyGyms. Each successful query replaces
 * the adapter's list, rebuilds mLatLngList and mMarkers, and redraws the markers through
 * setMarkerSelect; current_position is the index those three share. Marker taps move the pager,
 * page changes highlight and pan to the chosen gym, and a finished map move queries again around
 * the new center. The flags setCenterByUser, isNeedCenter, isNeedFetchGym and isFirstLoc decide
 * which fixes and camera moves recenter the map or query again.
 */
package com.lannovik.dida.droid.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 附近健身房
 */
@SuppressWarnings("deprecation")
public class GymActivity extends DidaBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMapStatusChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Sent as the sports filter in every gym query, and passed to the list and search screens.
     */
    private int selectedSportsType = 0;
    /**
     * When true, the next fix given to fetchLocation queries gyms around it even if no recentering
     * is due; it is cleared before each such query.
     */
    private boolean isNeedFetchGym = false;
    // 百度地图Api系列
    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    /**
     * Lets the first fix recenter the map and query gyms; the center-location button sets it
     * again.
     */
    private boolean isFirstLoc = true;
    /**
     * Scratch options, overwritten for each marker in setMarkerSelect.
     */
    private OverlayOptions mOverlayOptions;
    //设置图片资源
    private BitmapDescriptor unSelectedMarkerBd = BitmapDescriptorFactory
            .fromResource(R.drawable.gym_map_icon_place_small);
    /**
     * Both icons are created with the activity, shared by every marker drawn, and recycled in
     * onDestroy.
     */
    private BitmapDescriptor selectedMarkerBd = BitmapDescriptorFactory
            .fromResource(R.drawable.gym_map_icon_place);
    private LoopViewPager vpGym;
    private NearGymAdapter nearGymAdapter;
    /**
     * Parallel to mLatLngList: mMarkers[i] is the marker for gym i of the pager, so onMarkerClick
     * can turn a marker back into a page index.
     */
    private Marker[] mMarkers;
    /**
     * Index of the selected gym, shared by the pager, mLatLngList and mMarkers; it is reset to 0
     * whenever a new list is loaded or the user recenters.
     */
    private int current_position = 0;
    private boolean isMapVisiable = true;
    /**
     * While true, a finished map move queries gyms around the new center. onPageSelected clears it
     * so that its own pan does not query again.
     */
    private boolean setCenterByUser = false;
    /**
     * Asks the next setMarkerSelect or fetchLocation call to move the camera; changeCenter clears
     * it after moving.
     */
    private boolean isNeedCenter = false;
    private LocationServiceConnection conn;
    /**
     * Null until the LocationService connection is made.
     */
    private LocationService.LocationBinder locationBinder;
    /**
     * Map center of the last move that triggered a query; the list screen gets this, or the cached
     * fix while it is still null.
     */
    private LocationInfo mMapFinishLocation = null;
    private LocationInfo lastLocationFix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_gym);
        initView();
    	initMap();
    }

    /**
     * Coordinates of the loaded gyms, in the adapter's order, rebuilt on each non-empty query
     * result.
     */
    private List<LatLng> mLatLngList = new ArrayList<>();
    private void initView(){
    	findViewById(R.id.tv_gym_back).setOnClickListener(this);
    	findViewById(R.id.ivList).setOnClickListener(this);
    	findViewById(R.id.iv_gym_search).setOnClickListener(this);
        findViewById(R.id.ivCenterLocation).setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
    	vpGym = (LoopViewPager) findViewById(R.id.near_gym);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vpGym.getLayoutParams();
        // Fallback when the pager has no layout params yet; its width and height are replaced
        // below anyway.
        if(params==null){
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The card pager takes 88% of the screen width and a height of 104dp; on a 1080px-wide
        // display, 1080*0.88 = 950.4, which the cast truncates to 950px.
        params.width = (int)(DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext())*0.88f);
        params.height = DidaTelephonyUtils.dp2px(App.getInstance().getContext(),104);
        vpGym.setLayoutParams(params);
        nearGymAdapter = new NearGymAdapter(this);

    }

    private void initMap(){
        initMapState();
        hiddenZoomControl();
    }

    /**
     * Copies only latitude and longitude into lastLocationFix and shows the fix as the my-location
     * dot. On the first fix, or when recentering was requested, it animates to the fix and queries
     * gyms there; otherwise it queries only if isNeedFetchGym is set. A null fix, or a call after
     * onDestroy has nulled mMapView, does nothing.
     */
    private void fetchLocation(LocationInfo location) {
        if(location!=null && mMapView != null){
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude(location.getLatitude());
            locationInfo.setLongitude(location.getLongitude());
            lastLocationFix = locationInfo;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            // 第一次定位时，将地图位置移动到当前位置
            if (isFirstLoc || isNeedCenter) {
                isFirstLoc = false;
                isNeedCenter = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

                // Cleared before querying, so the isNeedFetchGym branch below cannot send a second
                // query for the same fix.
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
        // 初始化MapView
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // 设置Marker点击事件的监听
        mBaiduMap.setOnMarkerClickListener(this);

        // 设置地图状态变化监听器
        mBaiduMap.setOnMapStatusChangeListener(this);
        // After the map has loaded, the cached fix goes through fetchLocation; with isFirstLoc
        // still true, this centers the map and runs the first gym query.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Logger.i("地图加载完成");
                fetchLocation(CacheFacade.getLocationFix(App.getInstance().getContext()));
            }
        });

        // Opens the map at the cached fix at zoom 15, so it shows the last known position before
        // any new fix arrives.
        LocationInfo locationInfo = CacheFacade.getLocationFix(App.getInstance().getContext());
        LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        MapStatus mMapStatus = new MapStatus.Builder().zoom(15).target(latlng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Looks through the MapView's direct children and hides the first ZoomControls found.
     */
    private void hiddenZoomControl() {
        // 隐藏缩放控件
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
            // Asks the bound service for a fresh fix when connected, drops the current gyms and
            // markers, and pans to the cached fix. changeCenter clears isNeedCenter again at once,
            // so isFirstLoc is what makes the next fetchLocation call recenter and query.
            case R.id.ivCenterLocation:
                if (locationBinder != null) {
                    locationBinder.requestLocation();
                }
                current_position = 0;
                isFirstLoc = true;
                isNeedCenter = true;
                nearGymAdapter.clearGymList();
                mBaiduMap.clear();
                LocationInfo locationInfo = CacheFacade.getLocationFix(App.getInstance().getContext());
                LatLng latlng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                changeCenter(latlng);
                break;
            case R.id.tv_gym_back:
                finish();
                break;
            case R.id.ivList:
                UmengManager.getInstance().customEvent(this, "gym_list_icon");
                // Without a query-triggering map move yet, the list screen gets the cached fix.
                if (mMapFinishLocation == null) {
                    mMapFinishLocation = CacheFacade.getLocationFix(this);
                }
                Intent intent = new Intent(this, NearbyGymsActivity.class);
                intent.putExtra("param_sports_type", selectedSportsType);
                intent.putExtra("param_location", mMapFinishLocation);
                startActivity(intent);
                break;
            case R.id.iv_gym_search:
                UmengManager.getInstance().customEvent(this, "gym_search_icon");
                Intent intent1 = new Intent(this, SearchGymsActivity.class);
                intent1.putExtra("param_sports_type", selectedSportsType);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The location layer is turned off before the MapView is destroyed. Nulling mMapView makes
        // fetchLocation ignore any later fix, and getNearbyGyms any later answer. Icons are
        // recycled only after the map that used them is gone.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        selectedMarkerBd.recycle();
        unSelectedMarkerBd.recycle();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Clears the map's overlays as soon as the request is sent, before any answer arrives; the
     * service takes longitude before latitude. On a failure only a toast is shown.
     */
    private void getNearbyGyms(double lat, double lon) {
        mBaiduMap.clear();
        GymApiService api = RestClient.getGymApiService();
        api.getNearbyGyms(lon, lat, 100, selectedSportsType, 0, "all", 1, 10, false, new Callback<ResponseGetGyms>() {

                    @Override
                    public void failure(RetrofitError error) {
                        DidaDialogUtils.showConnectionErrorToast(GymActivity.this,error);
                    }

                    @Override
                    public void success(ResponseGetGyms response, Response resp) {
                        // The answer may come after onDestroy; mMapView is null then, and nothing
                        // is touched.
                        if (mMapView == null) {
                            return;
                        }
                        List<Gym> gymList = response.getItems();
                        // On a null or empty list nothing is rebuilt: the pager keeps its previous
                        // gyms, while the map, cleared when the request was sent, shows no gym
                        // markers.
                        if (gymList != null && gymList.size() != 0) {
                            mLatLngList.clear();
                            initViewPager(gymList);
                            // The new adapter puts the pager back on its first gym.
                            current_position = 0;
                            for (Gym gym : gymList) {
                                LatLng ll = new LatLng(gym.getLatitude(), gym.getLongitude());
                                mLatLngList.add(ll);
                            }

                            // A fresh array of one slot per gym, filled as setMarkerSelect adds
                            // each marker.
                            mMarkers = new Marker[mLatLngList.size()];
                            setMarkerSelect();
                        }
                    }

                    // Installs the new list in the shared adapter and reattaches it. This activity
                    // listens for page changes, and up to five pages on each side stay created.
                    private void initViewPager(List<Gym> gymList) {
                        nearGymAdapter.setGymList(gymList);
                        int margin = DidaTelephonyUtils.dp2px(App.getInstance().getContext(),6);
                        vpGym.setPageMargin(margin);
                        vpGym.setOnPageChangeListener(GymActivity.this);
                        vpGym.setOffscreenPageLimit(5);
                        vpGym.setAdapter(nearGymAdapter);
                    }
                });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Matches the tapped marker by identity against the stored markers and moves the pager to
        // that gym's card.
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

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Queries around the new center only when setCenterByUser is set. For example, after a
        // page change the flag is false, so the pan from changeCenter ends here, takes the else
        // branch and sets the flag without querying; the next move, such as a drag, then queries.
        if (setCenterByUser) {
            mMapFinishLocation = new LocationInfo();
            LatLng latLng = mapStatus.target;
            if (latLng != null) {
                mMapFinishLocation.setLatitude(latLng.latitude);
                mMapFinishLocation.setLongitude(latLng.longitude);
                getNearbyGyms(latLng.latitude, latLng.longitude);
            }
        } else {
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
        // Clearing setCenterByUser and setting isNeedCenter makes setMarkerSelect pan to the
        // chosen gym without that pan starting a new query.
        setCenterByUser = false;
        current_position = position;
        isNeedFetchGym = false;
        isNeedCenter = true;
        setMarkerSelect();
    }

    /**
     * 清除地图覆盖物后重新标记所有场馆，当前选中的场馆使用选中图标
     */
    public void setMarkerSelect() {
        // Removes every overlay, including the previous gym markers, before all gyms are drawn
        // again.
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
                    // Each coordinate gets one marker: the selected icon at current_position, the
                    // small icon elsewhere. Each anchor puts the horizontal middle, 80% down the
                    // icon, on the gym's position, and every new marker replaces the old entry in
                    // mMarkers.
                    for (int i = 0; i < mLatLngList.size(); i++) {
                        if (i == current_position) {
                            mOverlayOptions = new MarkerOptions().position(mLatLngList.get(i))
                                    .icon(selectedMarkerBd).anchor(0.5f, 0.8f);
                            if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
                                mMarkers[i] = (Marker) (mBaiduMap.addOverlay(mOverlayOptions));
                            }
                            // Pans only when a recenter was requested, such as after a page
                            // change; changeCenter then clears the request.
                            if (isNeedCenter) {
                                changeCenter(mLatLngList.get(i));
                            }
                        } else {
                            mOverlayOptions = new MarkerOptions().position(mLatLngList.get(i))
                                    .icon(unSelectedMarkerBd).anchor(0.5f, 0.8f);
                            if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
                                mMarkers[i] = (Marker) (mBaiduMap.addOverlay(mOverlayOptions));
                            }
                        }
                    }
                }
            }
        }.run();
        service.shutdown();
    }

    /**
     * Animates the camera to the given point when the map exists, and clears isNeedCenter in
     * either case.
     */
    private void changeCenter(LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
        isNeedCenter = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The location service is bound on every start and unbound in onStop, with a new
        // connection object each time, so binds and unbinds stay paired.
        Intent service = new Intent(this, LocationService.class);
        conn = new LocationServiceConnection();
        bindService(service, conn, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(conn);
    }

    /**
     * Keeps the service's binder once connected and at once asks it for a location.
     */
    public class LocationServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocationService.LocationBinder, so the service must return
            // that type.
            locationBinder = (LocationService.LocationBinder) service;
            if (locationBinder != null) {
                locationBinder.requestLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }
}
