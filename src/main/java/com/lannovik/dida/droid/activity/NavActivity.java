/*
 * Shows a driving route on a Baidu map from the user's saved location to a gym passed in the
 * intent, and can hand the trip off to Baidu turn-by-turn navigation. onCreate reads the Gym, sets
 * up the map and starts an asynchronous RoutePlanSearch with this activity as the listener.
 * onGetDrivingRouteResult then draws the first returned route and zooms to it. destLat and destLon
 * are stored in onCreate and reused by onClick when navigation starts. The lifecycle overrides
 * forward pause, resume and destroy to the MapView, which stays null when no Gym was supplied.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.thirdplatform.baidu.overlayutil.DrivingRouteOverlay;
import com.lannovik.dida.droid.thirdplatform.baidu.overlayutil.TransitRouteOverlay;
import com.lannovik.dida.droid.thirdplatform.baidu.overlayutil.WalkingRouteOverlay;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.SPUtil;

public class NavActivity extends DidaBaseActivity implements OnGetRoutePlanResultListener, View.OnClickListener {
    /**
     * Intent extra key whose value must be a Serializable Gym; without it onCreate only shows a
     * data-error alert and builds neither the map nor the search.
     */
    public final static String PARAM_DESTINATION_GYM = "param_destination_gym";
    private MapView mMapView = null; // 地图View
    /**
     * Obtained from mMapView in onCreate and dereferenced by the route callbacks to add overlays.
     */
    private BaiduMap mBaiduMap;
    /**
     * 目的地经纬度
     */
    private double destLat, destLon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        // Stays null when there is no intent or the extra is absent, which selects the alert
        // branch below.
        Gym destinatioGym = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra(PARAM_DESTINATION_GYM)) {
                destinatioGym = (Gym) getIntent().getSerializableExtra(PARAM_DESTINATION_GYM);
            }
        }

        if (destinatioGym != null) {
            destLat = destinatioGym.getLatitude();
            destLon = destinatioGym.getLongitude();
            String gymLocCity = destinatioGym.getCity();

            // The map view is looked up only inside this branch, so mMapView remains null without
            // a Gym; hence the null checks in onPause, onResume and onDestroy.
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            //隐藏百度的ZoomControls
            int count = mMapView.getChildCount();
            // Scans the map view's direct children and hides only the first ZoomControls found,
            // leaving every other child visible.
            for (int i = 0; i < count; i++) {
                View child = mMapView.getChildAt(i);
                if (child instanceof ZoomControls) {
                    child.setVisibility(View.GONE);
                    break;
                }
            }

            // The search object is kept only in this local; its results come back asynchronously
            // through the listener callbacks on this activity.
            RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
            mSearch.setOnGetRoutePlanResultListener(this);
            // Reads the LocationInfo stored under key "1015"; when none is stored, the method
            // toasts and returns before any route search is issued.
            LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);

            if (locationInfo == null) {
                Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(gymLocCity)) {
                gymLocCity = locationInfo.getCity();
            }
            LatLng startLatLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
            LatLng endLatLng = new LatLng(destLat, destLon);
            PlanNode stNode = PlanNode.withLocation(startLatLng);
            PlanNode enNode = PlanNode.withLocation(endLatLng);

            // Only a driving search is requested here, so the drawn route arrives through
            // onGetDrivingRouteResult.
            mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));

            findViewById(R.id.tv_nav_back).setOnClickListener(this);
            findViewById(R.id.tv_nav_go).setOnClickListener(this);
        } else {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        }
    }

    /**
     * A null result or any error code other than NO_ERROR produces the "not found" toast and draws
     * nothing; otherwise the first route line is drawn. An empty route list makes get(0) throw,
     * which the catch block absorbs after printing the stack trace.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        try {
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                // Each drawn overlay replaces the map's marker click listener, so taps on markers
                // go to the most recently added overlay.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                // zoomToSpan runs after addToMap so the camera fits the route that was just added.
                overlay.zoomToSpan();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        try {
            if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(transitRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        try {
            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义
                Toast.makeText(NavActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Map lifecycle calls are forwarded before super; the guard covers the case where onCreate
     * never created the map.
     */
    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nav_back:
                finish();
                break;

            // The saved location is read again at click time, so navigation starts from whatever
            // position is stored now, which may differ from the one used to draw the route.
            case R.id.tv_nav_go:
                UmengManager.getInstance().customEvent(this, "route_navigation");
                LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
                if (locationInfo == null) {
                    Toast.makeText(NavActivity.this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
                    return;
                }
                LatLng startLatLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                LatLng endLatLng = new LatLng(destLat, destLon);

                // Start and end names are fixed display labels; only the two coordinates come from
                // the stored location and the gym.
                NaviParaOption para = new NaviParaOption();
                para.startPoint(startLatLng);
                para.endPoint(endLatLng);
                para.startName("从这里开始");
                para.endName("到这里结束");

                BaiduMapNavigation.openBaiduMapNavi(para, this);
                BaiduMapNavigation.setSupportWebNavi(true);
                break;

            default:
                break;
        }
    }
}
