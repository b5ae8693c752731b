/*
 * Lets the user pick a circle's location on a Baidu map and returns the address text and
 * coordinates to the caller. The map opens at the cached location fix, with a reverse-geocode to
 * prefill the address, or at a fixed fallback point, with one draggable marker. Dragging the
 * marker or panning the map sends a reverse-geocode through the shared GeoCoder, whose callback
 * stores the latitude and longitude and fills the editable address field. Confirming returns the
 * current values as RESULT_OK extras.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;

/**
 * 圈地址界面 <br/>
 */
public class CreateCircleAddressActivity extends DidaBaseActivity implements View.OnClickListener,
        OnGetGeoCoderResultListener, BaiduMap.OnMarkerDragListener, BaiduMap.OnMapStatusChangeListener {

    private EditText etCircleAddress;
    private Button btCircleAddressCreateOk;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    private GeoCoder mSearch;
    /**
     * Written only by a successful reverse-geocode; if none has succeeded before confirming, the
     * field defaults of 0.0 are returned.
     */
    private double latitude;
    private double longitude;

    /**
     * One descriptor is shared by every marker this screen adds, and it is recycled in onDestroy.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.gym_map_pointer);
    private Marker marker;
    /**
     * Set true when a drag or pan starts, and set false when a reverse-geocode result arrives,
     * whether it succeeded or failed.
     */
    private boolean isLocating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_address);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        etCircleAddress = (EditText) findViewById(R.id.et_circle_address);
        btCircleAddressCreateOk = (Button) findViewById(R.id.bt_create_circle_address_ok);
        btCircleAddressCreateOk.setOnClickListener(this);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mv_create_circle_address);

        initMap();
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();

        // 去除缩放控件放大缩小按钮
        int childCount = mMapView.getChildCount();
        View child;
        // Hides only the first ZoomControls child found among the map view's children.
        for (int i = 0; i < childCount; i++) {
            child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        LatLng ll;

        BDLocation location = CacheFacade.getLocationFix(this);
        if (location != null) {
            ll = new LatLng(location.getLatitude(), location.getLongitude());
            // Only a cached fix triggers the first reverse-geocode; with the fallback point the
            // address stays empty and the coordinates stay 0.0 until the user drags or pans.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        } else {
            ll = new LatLng(39.963175, 116.400244);
        }

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);

        // Zoom is applied at once with setMapStatus, while the move to ll is animated.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        // 初始化marker
        OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
                .anchor(.5f, .5f).zIndex(9).draggable(true);
        // The marker field points at this overlay until onMapStatusChangeFinish replaces it with a
        // new one.
        marker = (Marker) mBaiduMap.addOverlay(oo);
        // 设置marker拖拽监听,地图状态变化监听
        mBaiduMap.setOnMarkerDragListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // 创建完成
        String address = etCircleAddress.getText().toString().trim();// 地址
        Intent intent = new Intent();
        // The keys match CreateCircleActivity's ADDRESS, LATITUDE and LONGITUDE. The address gets
        // "附近" appended, so even an empty field returns non-empty text.
        intent.putExtra("address", address + "附近");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

        // On success the map recentres on the found location and the existing marker moves there;
        // otherwise a toast is shown and nothing else changes.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "未能找到地址所对应位置", Toast.LENGTH_SHORT).show();
        } else {
            LatLng ll = result.getLocation();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);

            // 移动marker
            marker.setPosition(ll);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "未能找到地址", Toast.LENGTH_SHORT).show();
            isLocating = false;
        } else {
            // Only a successful result overwrites the coordinates and the editable address; the
            // user may still edit the text before confirming.
            latitude = result.getLocation().latitude;
            longitude = result.getLocation().longitude;

            etCircleAddress.setText(result.getAddress());
            isLocating = false;
        }
    }

    @Override
    public void onMarkerDrag(Marker draggedMarker) {

    }

    @Override
    public void onMarkerDragEnd(Marker draggedMarker) {
        // This reads the field marker, the current draggable marker.
        LatLng ll = marker.getPosition();
        // 检索所移动到的位置
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
    }

    @Override
    public void onMarkerDragStart(Marker draggedMarker) {
        isLocating = true;
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before super.onDestroy, and the shared descriptor is released
        // after it.
        mMapView.onDestroy();
        super.onDestroy();
        // 回收 bitmap 资源
        bd.recycle();
    }

    @Override
    public void onMapStatusChange(MapStatus mapstatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // When a pan ends, the marker moves to the new map centre and that point is
        // reverse-geocoded. clear() removes the marker when a change starts, so the draggable
        // marker is added again here.
        LatLng latLng = mapStatus.target;
        if (latLng != null) {
            OverlayOptions option = new MarkerOptions().position(latLng).icon(bd)
                    .anchor(.5f, .5f).zIndex(9).draggable(true);
            marker = (Marker) mBaiduMap.addOverlay(option);

            // 移动marker
            marker.setPosition(latLng);

            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // clear removes every overlay, the marker included, so the marker field points at a
        // removed overlay until onMapStatusChangeFinish adds a new one.
        mBaiduMap.clear();
        isLocating = true;
    }

}
