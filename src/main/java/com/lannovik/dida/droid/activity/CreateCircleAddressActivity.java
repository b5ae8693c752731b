/*
 * Lets the user pick a place on a Baidu map and returns its address text and coordinates to the
 * caller as the activity result. The start position comes from a stored location, or fixed
 * coordinates if none is stored, and intent extras can replace it. Lifting a finger from the map
 * reverse-geocodes the map centre into the address field. Typing in the field geocodes the text
 * and pans the map. The isDirectlySet flag stops text written by a reverse-geocode result from
 * starting a forward geocode.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.util.SPUtil;

public class CreateCircleAddressActivity extends DidaBaseActivity implements
		View.OnClickListener {

	private TextView mBack;
	private TextView mSave;
	private MapView mMapView;
	private EditText mAddressName;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private GeoCoder mSearch;

	/**
	 * Stays null unless the intent carries both latitude and longitude extras.
	 */
	private LatLng mDefaultLatLng;// 设置的默认位置
	/**
	 * Fallback position: the stored location, else fixed coordinates, and later replaced by
	 * location fixes.
	 */
	private LatLng mLatLng;
	/**
	 * Empty until the first successful reverse geocode, and passed as the city to forward
	 * geocoding.
	 */
	private String mCity;

	private ImageView ivCenterLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle_address);
		// initView must run first, because initData writes into mAddressName; initMap needs the
		// mLatLng and mDefaultLatLng set by initData.
		initView();
		initData();
		initMap();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.tv_create_circle_address_back);
		mSave = (TextView) findViewById(R.id.tv_create_circle_address_save);
		mAddressName = (EditText) findViewById(R.id.et_create_circle_address_name);
		mMapView = (MapView) findViewById(R.id.baiduMapView);
		mBaiduMap = mMapView.getMap();
		ivCenterLocation = (ImageView) findViewById(R.id.ivCenterLocation);

		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mAddressName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(mAddressName.getText())) {
					// Keeps the cursor at the end after every change, including programmatic
					// setText calls.
					mAddressName.setSelection(mAddressName.getText().length());
				}

				// The flag is consumed here, so only the single text change caused by a
				// reverse-geocode result skips the forward lookup.
				if (isDirectlySet) {
					isDirectlySet = false;
					return;
				}

				// Empty text becomes null, which geocode ignores.
				String address = null;
				if (!TextUtils.isEmpty(mAddressName.getText())) {
					address = mAddressName.getText().toString();
				}
				geocode(address);
			}
		});

		ivCenterLocation.setOnClickListener(this);
	}

	private void initData() {
		// Reads the LocationInfo stored under key "1015"; if none is stored, fixed coordinates are
		// used.
		LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
		if (location != null) {
			mLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
		} else {
			// 默认为北京
			mLatLng = new LatLng(39.963175, 116.400244);
		}

		mDefaultLatLng = null;
		if (getIntent() != null) {
			if (getIntent().hasExtra("address")) {
				// This setText fires afterTextChanged, but mSearch is still null here, so geocode
				// does nothing.
				mAddressName.setText(getIntent().getStringExtra("address"));
			}

			if (getIntent().hasExtra("latitude")
					&& getIntent().hasExtra("longitude")) {
				mDefaultLatLng = new LatLng(getIntent().getDoubleExtra(
						"latitude", mLatLng.latitude), getIntent()
						.getDoubleExtra("longitude", mLatLng.longitude));
			}
		}

		mCity = "";
	}

	// 地址由逆地理编码结果直接填入时，跳过一次按地址查询
	private boolean isDirectlySet;

	private void initMap() {
		if (mLocClient == null) {
			// Created once and reused, because mLocClient is only nulled in onDestroy.
			mLocClient = new LocationClient(App.getInstance().getContext());
		}

		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Location updates replace mLatLng, which the re-centre button and the fallback
				// paths read. A result without a fix leaves it as it was.
				int type = location.getLocType();
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
						|| type == BDLocation.TypeOffLineLocation) {
					mLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
				}
			}
		});

		mLocClient.start();

		mSearch = GeoCoder.newInstance();

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(CreateCircleAddressActivity.this,
							"未能找到地址", Toast.LENGTH_SHORT).show();
					return;
				}

				// mCity and the flag must be set before setText, because setText runs
				// afterTextChanged right away.
				mCity = result.getAddressDetail().city;
				isDirectlySet = true;
				mAddressName.setText(result.getAddress());
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(CreateCircleAddressActivity.this,
							"未能找到地址所对应位置", Toast.LENGTH_SHORT).show();
					return;
				}

				LatLng ll = result.getLocation();
				// Only the map centre moves; mLatLng is unchanged, and Save reads the centre.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
		});

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {

				switch (event.getAction()) {
				// Only a finger release triggers a lookup, using the current map centre, or
				// mLatLng if the map status is unavailable.
				case MotionEvent.ACTION_UP:
					LatLng ll = mLatLng;
					if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
						ll = mBaiduMap.getMapStatus().target;
					}
					reverseGeoCode(ll);
					break;
				}

			}
		});

		MapStatusUpdate u = null;
		// A zero latitude or longitude counts as no position. For example, latitude 0 with
		// longitude 116 centres on mLatLng and reverse-geocodes it to fill the field, while a
		// valid passed position keeps the passed address.
		if (mDefaultLatLng == null || 0 == mDefaultLatLng.latitude
				|| 0 == mDefaultLatLng.longitude) {
			u = MapStatusUpdateFactory.newLatLng(mLatLng);
			reverseGeoCode(mLatLng);
		} else {
			u = MapStatusUpdateFactory.newLatLng(mDefaultLatLng);
		}
		mBaiduMap.animateMapStatus(u);

		// The zoom is applied at once, while the centre change above animates.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create_circle_address_back:
			finish();
			break;

		case R.id.tv_create_circle_address_save:
			String address = "";
			// The returned coordinates are the map centre, not a geocoded point for the typed
			// text, so the text and coordinates can differ if the user edited the field without
			// moving the map.
			LatLng latLng = mLatLng;
			if (mSearch != null && mBaiduMap != null
					&& mBaiduMap.getMapStatus() != null) {
				latLng = mBaiduMap.getMapStatus().target;
			}
			// An empty field returns an empty string, not null.
			if (!TextUtils.isEmpty(mAddressName.getText())) {
				address = mAddressName.getText().toString();
			}
			Intent data = new Intent();
			data.putExtra("address", address);
			data.putExtra("latitude", latLng.latitude);
			data.putExtra("longitude", latLng.longitude);
			setResult(RESULT_OK, data);
			finish();
			break;

		case R.id.ivCenterLocation:
			// Recentres on the latest location fix, or on the start position if none has arrived,
			// and refreshes the address from it.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			reverseGeoCode(mLatLng);
			break;
		}
	}

	/**
	 * 根据经纬度查找地址信息
	 */
	private void reverseGeoCode(LatLng ll) {
		if (mSearch != null && mBaiduMap != null) {
			// A null ll falls back to mLatLng.
			LatLng latLng = mLatLng;
			if (ll != null) {
				latLng = ll;
			}

			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
	}

	/**
	 * 根据地址查找对应的经纬度
	 */
	private void geocode(String address) {
		if (mSearch != null && mBaiduMap != null
				&& !TextUtils.isEmpty(address)) {
			// 根据地址查询经纬度
			mSearch.geocode(new GeoCodeOption().city(mCity).address(address));
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder, stops location updates and destroys the map view before the
		// superclass teardown.
		mSearch.destroy();
		mLocClient.stop();
		mLocClient = null;
		mMapView.onDestroy();
		super.onDestroy();
	}
}
