/*
 * Lets the user pick a location on a Baidu map, or view a given one, and returns it as a RongCloud
 * LocationMessage. Without a "location" extra, the map centres on a stored position. Each touch
 * release or pan end reverse-geocodes the map centre, and the address appears in the title. With
 * the extra, the given message is shown and touch handling is off. Geocode results go through
 * mHandler, whose handleMessage rebuilds mMsg with a static map image URI. Submit passes mMsg to
 * the callback held by RongCloudContext, and onDestroy reports failure to any callback still
 * pending.
 */
package com.lannovik.dida.droid.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.message.LocationMessage;

public class BaiduLocationActivity extends DidaBaseActivity implements Handler.Callback, View.OnClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapTouchListener, OnGetGeoCoderResultListener {
    private static final String BAIDU_STATIC_IMAGE_URL = "http://api.map.baidu.com/staticimage";

    /**
     * Handler message that only rebuilds mMsg; SHWO_TIPS does the same and also shows the address
     * in the title.
     */
    private static final int RENDER_POI = 1;
    private static final int SHWO_TIPS = 2;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView tvTitle;
    /**
     * Runs POISearchRunnable on the "LocationThread" HandlerThread; onDestroy quits its looper.
     */
    private Handler mWorkHandler;
    private Handler mHandler;
    /**
     * Kept so that the next ACTION_DOWN can cancel a search that has not run yet.
     */
    private POISearchRunnable mLastSearchRunnable;
    private LocationClient mLocClient;
    private LocationMessage mMsg;
    private GeoCoder mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baidu_location);

        HandlerThread mHandlerThread = new HandlerThread("LocationThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        // Runs on the main looper and is handled by this activity's handleMessage.
        mHandler = new Handler(this);

        initView();
        initData();
    }

    private void initData() {

        if (getIntent().hasExtra("location")) {
            mMsg = getIntent().getParcelableExtra("location");
        }

        mMapView.showZoomControls(true);
        // Created before the possible early return below so that onDestroy can always destroy it.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        LatLng ll = null;
        if (mMsg != null) {
            ll = new LatLng(mMsg.getLat(), mMsg.getLng());
            // In view mode the given message goes through handleMessage to gain an image URI
            // before it can be submitted.
            mHandler.obtainMessage(RENDER_POI, mMsg).sendToTarget();
        } else {
            // If no stored position exists, the method stops here: the map is not centred, no
            // listeners are set and no LocationClient is created.
            LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
            if (location == null) {
                Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
                return;
            }
            ll = new LatLng(location.getLatitude(), location.getLongitude());
            // Touch-driven searching is wired only in picking mode; onTouch also checks the extra.
            mBaiduMap.setOnMapTouchListener(this);
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        // Zoom 16 matches the zoom requested for the static image in handleMessage.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);
        // Starts a lookup for the initial point; the result arrives in onGetReverseGeoCodeResult.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        mBaiduMap.setOnMapStatusChangeListener(this);

        if (mLocClient == null) {
            mLocClient = new LocationClient(App.getInstance().getContext());
        }
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // In view mode, device location updates must not move the map away from the given
                // point.
                if (getIntent().hasExtra("location")) {
                    return;
                }
                if (location != null) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        });
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.baiduMapView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mBaiduMap = mMapView.getMap();

        TextView tvBack = (TextView) findViewById(R.id.tv_location_back);
        tvBack.setOnClickListener(this);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_location_submit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        // Stops the worker thread; any search still queued on it is dropped.
        mWorkHandler.getLooper().quit();
        mSearch.destroy();
        mMapView.onDestroy();
        // A caller still waiting when the screen closes without submitting gets a failure, and the
        // callback is then cleared so it cannot be called twice.
        if (RongCloudContext.getInstance().getLastLocationCallback() != null) {
            RongCloudContext.getInstance().getLastLocationCallback().onFailure("失败");
        }
        RongCloudContext.getInstance().setLastLocationCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both message types carry a LocationMessage in obj.
        LocationMessage message = (LocationMessage) msg.obj;
        if (msg.what == SHWO_TIPS) {
            tvTitle.setText(message.getPoi());
            tvTitle.setVisibility(View.VISIBLE);
        }
        // Builds a 240x240 static map URI at zoom 16, with the centre given as longitude then
        // latitude. For example, lat 31.2 and lng 121.5 give center=121.5,31.2.
        Uri uri = Uri.parse(BAIDU_STATIC_IMAGE_URL).buildUpon()
                .appendQueryParameter("width", "240")
                .appendQueryParameter("height", "240")
                .appendQueryParameter("zoom", "16")
                .appendQueryParameter("center", message.getLng() + "," + message.getLat())
                .build();
        mMsg = LocationMessage.obtain(message.getLat(), message.getLng(), message.getPoi(), uri);
        // Returning false reports the message as not fully handled by this callback.
        return false;
    }

    private class POISearchRunnable implements Runnable {

        @Override
        public void run() {
            // Exceptions are caught so that a failed lookup does not end the worker thread.
            try {
                MapStatus mapStatus = mBaiduMap.getMapStatus();
                LatLng latLng = mapStatus.target;
                if (latLng != null) {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location_back:
                finish();
                break;
            case R.id.tv_location_submit:
                // A failed submit keeps the screen and the callback in place, so the user can try
                // again after a later lookup succeeds.
                if (mMsg != null) {
                    if (RongCloudContext.getInstance().getLastLocationCallback() != null) {
                        RongCloudContext.getInstance().getLastLocationCallback().onSuccess(mMsg);
                    }
                    RongCloudContext.getInstance().setLastLocationCallback(null);
                    finish();
                } else if (RongCloudContext.getInstance().getLastLocationCallback() != null) {
                    RongCloudContext.getInstance().getLastLocationCallback().onFailure("定位失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        if (getIntent().hasExtra("location")) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels the pending search and hides the stale address until the
                // next result arrives.
                if (mLastSearchRunnable != null) {
                    mWorkHandler.removeCallbacks(mLastSearchRunnable);
                }
                tvTitle.setVisibility(View.INVISIBLE);
                mHandler.removeMessages(RENDER_POI);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger schedules one reverse-geocode of the current map centre on
                // the worker thread.
                mLastSearchRunnable = new POISearchRunnable();
                mWorkHandler.post(mLastSearchRunnable);
                break;
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // A pan that finishes also triggers a lookup, so one drag can produce two searches.
        LatLng latLng = mapStatus.target;
        if (latLng != null) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a failed lookup the title is blanked but mMsg keeps its previous value.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(result.getAddress());
            // The message starts without an image URI; handleMessage adds it on the main thread.
            LocationMessage message = LocationMessage.obtain(result.getLocation().latitude, result.getLocation().longitude, result.getAddress(), null);
            if (getIntent().hasExtra("location")) {
                mHandler.obtainMessage(RENDER_POI, message).sendToTarget();
            } else {
                // SHWO_TIPS makes the title visible again after ACTION_DOWN hid it.
                mHandler.obtainMessage(SHWO_TIPS, message).sendToTarget();
            }
        }
    }

}
