/*
 * Shows a map that centres on the device's location, loads gyms near a point and keeps a paging
 * card list and the map markers in step. Location fixes arrive through EventBus in
 * onEventMainThread and go to fetchLocation, which centres the map and requests gyms on the first
 * fix or after the centre button is pressed. The map also requests gyms when the user finishes
 * dragging it. Each gym response rebuilds the pager adapter, mLatLngList and mMarkers, and
 * setMarkerSelect redraws every marker with current_position highlighted. Selecting a page or
 * tapping a marker changes that shared index.
 */
package com.lannovik.dida.droid.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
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
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.ui.add.gym.NearbyGymsActivity;
import com.lannovik.dida.droid.ui.add.gym.SearchGymsActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.LoopViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图页面
 */
public class FragmentGym extends DidaBaseFragment implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Sent with every gym query and passed to the search and nearby activities; nothing in this
	 * class changes it from 0.
	 */
	private int selectedSportsType = 0;
	private LocationServiceConnection conn;
	/**
	 * Null until the bound LocationService connects, so the centre button can only ask for a fresh
	 * fix after binding.
	 */
	private LocationService.LocationBinder locationBinder;
	private BDLocation lastLocationFix;
	private boolean isNeedFetchGym = false;

	// 地图相关
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap; // 百度地图控制器类
	/**
	 * True until the first fix centres the map; the centre button sets it back to true to repeat
	 * that step.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	private LocationInfo mMapFinishLocation = null;// 保存地图可视区域一次拖动落定的位置，以便用户点击查看附近健身房列表时使用
	private BitmapDescriptor unSelectedMarkerBd = BitmapDescriptorFactory
			.fromResource(R.drawable.gym_map_icon_place_small);
	private BitmapDescriptor selectedMarkerBd = BitmapDescriptorFactory
			.fromResource(R.drawable.gym_map_icon_place);
	/**
	 * Indexed like mLatLngList and reallocated for each response; onMarkerClick matches a tapped
	 * marker by reference against it.
	 */
	private Marker[] mMarkers;
	private List<LatLng> mLatLngList = new ArrayList<LatLng>();
	private OverlayOptions mOverlayOptions;

	// viewPager列表
	private int current_position = 0;
	private boolean isMapVisiable = true;
	/**
	 * While false, the next finished map move does not query gyms, so the recentring caused by a
	 * page change keeps the current list.
	 */
	private boolean setCenterByUser = false;
	/**
	 * One-shot request to recentre, consumed by fetchLocation or changeCenter.
	 */
	private boolean isNeedCenter = false;
	// 附近健身房列表
	private NearGymAdapter nearGymAdapter;
	private LoopViewPager vpGym;

	/**
	 * 呈现地图界面
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_gym, container, false);
		initView(page);
		initMap();
		// Registered here and unregistered in onDestroyView, so location events reach the fragment
		// only while its view exists.
		EventBus.getDefault().register(this);
		return page;
	}

	/**
	 * 初始化试图
	 * 
	 * @param page
	 */
	private void initView(View page) {
		page.findViewById(R.id.ivList).setOnClickListener(this);
		page.findViewById(R.id.ivSearch).setOnClickListener(this);
		page.findViewById(R.id.ivCenterLocation).setOnClickListener(this);
		mMapView = (MapView) page.findViewById(R.id.bmapView);
		vpGym = (LoopViewPager) page.findViewById(R.id.near_gym);
		// The card pager is 88% of the screen width and 76dp high; on a 1080px-wide screen, 1080 *
		// 0.88 = 950.4 truncates to 950px.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vpGym.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// 宽度为手机屏幕宽度的 88%
		params.width = (int) (DidaTelephonyUtils
				.getDeviceDisplayWidth(App.getInstance().getContext()) * 0.88f);
		params.height = DidaTelephonyUtils.dp2px(
				App.getInstance().getContext(), 76);
		vpGym.setLayoutParams(params);

		nearGymAdapter = new NearGymAdapter(getActivity());
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		initMapState();
		hiddenZoomControl();
	}

	/**
	 * 初始化包含地图操作的相关状态
	 */
	private void initMapState() {
		Logger.i("初始化地图状态");
		mBaiduMap = mMapView.getMap();

		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, null
				));
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapStatusChangeListener(this);

		// Only the zoom is set here; the map's target comes from the first location fix.
		MapStatus mapStatus = new MapStatus.Builder().zoom(15f).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 隐藏缩放控件
	 */
	private void hiddenZoomControl() {
		/** 隐藏地图缩放控件 **/
		int childCount = mMapView.getChildCount();
		// The map view's built-in zoom buttons are found among its children by type, and only the
		// first match is hidden.
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}
		}
	}

	// 点击事件相关

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSearch:
			Intent intent = new Intent(getActivity(), SearchGymsActivity.class);
			intent.putExtra("param_sports_type", selectedSportsType);
			startActivity(intent);
			break;

		case R.id.ivList:
			// Falls back to a LocationInfo stored through SPUtil when the user has not yet
			// finished a drag; the extra can still be null if nothing is stored.
			if (mMapFinishLocation == null) {
				mMapFinishLocation = SPUtil.getObject("1015", LocationInfo.class);
			}
			Intent nearby = new Intent(getActivity(), NearbyGymsActivity.class);
			nearby.putExtra("param_sports_type", selectedSportsType);
			nearby.putExtra("param_location", mMapFinishLocation);
			startActivity(nearby);
			break;

		case R.id.ivCenterLocation:
			// The resets below make the next fix recentre and reload gyms, whether it comes from
			// this request or from a regular update.
			if (locationBinder != null)
				locationBinder.requestLocation();

			current_position=0;
			isFirstLoc=true;
			isNeedCenter=true;
			nearGymAdapter.clearGymList();
			mBaiduMap.clear();
			break;
		}
	}

	// 通过定位SDK获取位置信息进行界面处理

	/**
	 * 获取到位置信息后，更新定位图层
	 * 
	 * @param location
	 */
	private void fetchLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mMapView == null)
			return;
		lastLocationFix = location;
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(-1).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		// The centring branch clears isNeedFetchGym first, so a single fix never triggers two gym
		// queries.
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

	/**
	 * The map view is set to null after destroy so that late location events and late gym
	 * responses are dropped by their null checks.
	 */
	@Override
	public void onDestroy() {
		// 退出时关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		// 回收 bitmap 资源
		selectedMarkerBd.recycle();
		unSelectedMarkerBd.recycle();
	}

	@Override
	public void onPause() {
		// The map view's pause and resume are tied to the fragment's own lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	// 附近健身房

	/**
	 * 获取附近健身房列表
	 * 
	 * @param lat
	 * @param lon
	 */
	private void getNearbyGyms(double lat, double lon) {
		// Clearing first removes the old markers even when the query fails or returns no gyms.
		mBaiduMap.clear();

		GymApiService api = RestClient.getGymApiService();
		// This call takes longitude before latitude.
		api.getNearbyGyms(lon, lat, 10, selectedSportsType, GymApiService.STATE_OPEN, "all", 1, 10, false)
				.compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetGyms>(getActivity()) {

					@Override
					public void onError(Throwable error) {
						super.onError(error);
					}

					@Override
					public void onSuccess(ResponseGetGyms response) {
						// An answer that arrives after onDestroy (mMapView is then null) is dropped.
						if (mMapView == null) {
							return;
						}
						List<Gym> gymList = response.getItems();
						// On an empty answer the map stays cleared, while the adapter and
						// mLatLngList keep the previous gyms.
						if (gymList == null || gymList.size() == 0) {
							return;
						}
						mLatLngList.clear();
						initViewPager(gymList);
						// The new adapter puts the pager back on its first gym.
						current_position = 0;
						for (Gym gym : gymList) {
							LatLng ll = new LatLng(gym.getLatitude(), gym
									.getLongitude());
							mLatLngList.add(ll);
						}
						// A fresh array the same size as mLatLngList; setMarkerSelect fills each
						// slot as it draws.
						mMarkers = new Marker[mLatLngList.size()];
						setMarkerSelect();
					}

					private void initViewPager(List<Gym> gymList) {
						nearGymAdapter.setGymList(gymList);
						// 页面间距为 6dp
						int margin = DidaTelephonyUtils.dp2px(App.getInstance()
								.getContext(), 6);
						vpGym.setPageMargin(margin);
						vpGym.setOnPageChangeListener(FragmentGym.this);
						// Keeps up to five pages on each side of the current one built.
						vpGym.setOffscreenPageLimit(5);
						vpGym.setAdapter(nearGymAdapter);
					}
				});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The loop does not break; a marker that is not in the array leaves current_position
		// unchanged.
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
		if (setCenterByUser) {
			mMapFinishLocation = new LocationInfo();
			LatLng latLng = mapStatus.target;
			if (latLng != null) {
				mMapFinishLocation.setLatitude(latLng.latitude);
				mMapFinishLocation.setLongitude(latLng.longitude);
				// 当用户拖动地图，停止时查询此处的健身房列表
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

	/**
	 * Selecting a card highlights its marker and recentres on it, and clearing setCenterByUser
	 * stops that recentring from reloading the list.
	 */
	@Override
	public void onPageSelected(int position) {
		setCenterByUser = false;
		current_position = position;
		isNeedFetchGym = false;
		isNeedCenter = true;
		setMarkerSelect();
	}

	/**
	 * 区分高度marker不同状态
	 */
	public void setMarkerSelect() {
		// All overlays are removed and every marker is redrawn, because the selected gym uses a
		// different icon from the rest.
		try {
			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The markers are drawn here on the calling main thread, which owns the map and the marker
		// data. The executor is shut down without running a task.
		ExecutorService bg = Executors.newSingleThreadExecutor();
		new Runnable() {
			
			@Override
			public void run() {
				if (isMapVisiable) {
					for (int i = 0; i < mLatLngList.size(); i++) {
						// With three gyms and current_position 1, index 1 gets the large icon and
						// indexes 0 and 2 the small one.
						if (i == current_position) {
							mOverlayOptions = new MarkerOptions()
									.position(mLatLngList.get(i))
									.icon(selectedMarkerBd).anchor(0.5f, 0.8f);
							if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
								mMarkers[i] = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
							}
							if (isNeedCenter) {
								changeCenter(mLatLngList.get(i));
							}
						} else {
							mOverlayOptions = new MarkerOptions()
									.position(mLatLngList.get(i))
									.icon(unSelectedMarkerBd).anchor(0.5f, 0.8f);
							if (mOverlayOptions != null && mMarkers != null && mBaiduMap != null) {
								mMarkers[i] = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
							}
						}
					}
				}
			}
		}.run();
		bg.shutdown();

	}

	/**
	 * 根据经纬度改变中心点
	 * 
	 * @param latLng
	 */
	private void changeCenter(LatLng latLng) {
		// Jumps to the point without animation, unlike fetchLocation, and clears isNeedCenter so
		// each request recentres only once.
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		isNeedCenter = false;
	}

	/**
	 * EventBus calls this on the main thread for each posted BDLocation while the fragment is
	 * registered.
	 */
	public void onEventMainThread(BDLocation location) {
		fetchLocation(location);
	}

	// service相关
	@Override
	public void onStart() {
		super.onStart();
		// 绑定定位服务
		Intent service = new Intent(getActivity(), LocationService.class);
		conn = new LocationServiceConnection();
		// A new connection is created and bound on every start and released in onStop with the
		// same object.
		getActivity().bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unbindService(conn);

	}

	/**
	 * 定位 Service 连接器 定位Service绑定后调用
	 * 
	 */
	public class LocationServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes LocationService hands back its LocationBinder; the binder stays set after a
			// disconnect.
			locationBinder = (LocationService.LocationBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 不使用事件中心时需要取消注册，否则事件中心对象将会强引用此 Fragment 导致内存泄露。
		EventBus.getDefault().unregister(this);
	}
}
