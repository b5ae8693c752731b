/*
 * Shows a Baidu map for choosing or viewing a location and hands the result to RongCloudContext's
 * pending location callback. With a "location" extra the page only displays that LocationMessage.
 * Without it, the map centres on the cached fix or a fixed fallback point and lets the user drag.
 * Each camera stop or finger lift triggers a reverse geocode, whose result is posted to mHandler.
 * handleMessage then rebuilds mMsg with a static map image URI. Submit passes mMsg to the
 * callback, and leaving the page any other way reports failure from onDestroy.
 */
package com.lannovik.dida.droid;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.thirdplatform.rongcloud.RongCloudContext;

import io.rong.message.LocationMessage;

public class BaiduLocationActivity extends DidaBaseActivity implements Handler.Callback, View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapTouchListener, OnGetGeoCoderResultListener {

    private TextView tvTitle;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch;
    private LocationClient mLocClient;
    private static final String BAIDU_STATIC_IMAGE_URL = "http://api.map.baidu.com/staticimage";

    /**
     * mWorkHandler runs POI searches on this thread, while mHandler delivers results to
     * handleMessage on the main thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private Handler mHandler;
    private LocationMessage mMsg;

    private TextView tvBack;
    private TextView tvSubmit;

    /**
     * RENDER_POI only rebuilds mMsg, whereas SHWO_TIPS also shows the address in the title.
     */
    private static final int RENDER_POI = 1;
    private static final int SHWO_TIPS = 2;
    /**
     * Kept so a search still queued on the worker can be cancelled when the next touch starts.
     */
    private POISearchRunnable mLastSearchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_location);
        // The thread must be started before getLooper so the worker handler gets a live looper.
        mHandlerThread = new HandlerThread("LocationThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mHandler = new Handler(this);
        initView();
        initData();
    }

    private void initData() {

        if (getIntent().hasExtra("location")) {
            mMsg = getIntent().getParcelableExtra("location");
        }

        mMapView.showZoomControls(true);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        LatLng ll;

        // Viewing mode renders the passed message at once and never registers the touch listener,
        // so touches start no searches.
        if (mMsg != null) {
            ll = new LatLng(mMsg.getLat(), mMsg.getLng());
            mHandler.obtainMessage(RENDER_POI, mMsg).sendToTarget();
        } else {
            // Picking mode centres on the cached fix, otherwise on a fixed fallback coordinate.
            BDLocation location = CacheFacade.getLocationFix(this);
            if (location != null) {
                ll = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                ll = new LatLng(39.963175, 116.400244);
            }
            mBaiduMap.setOnMapTouchListener(this);
        }

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        //设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);
        // Initial reverse geocode of the centre fills the title and mMsg before the user moves the
        // map.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        mBaiduMap.setOnMapStatusChangeListener(this);

        if (mLocClient == null) {
            mLocClient = new LocationClient(App.getInstance().getContext());
        }

        // Fix updates only pan the map in picking mode; they never set mMsg.
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (!getIntent().hasExtra("location")) {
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
        tvBack = (TextView) findViewById(R.id.tv_location_back);
        tvBack.setOnClickListener(this);
        tvSubmit = (TextView) findViewById(R.id.tv_location_submit);
        tvSubmit.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        mHandlerThread.quit();
        mSearch.destroy();
        mLocClient.stop();
        mMapView.onDestroy();

        // A callback still set here means submit did not succeed, so it is told of failure and
        // then cleared, answering it once.
        if (RongCloudContext.getInstance().getLastLocationCallback() != null) {
            RongCloudContext.getInstance().getLastLocationCallback().onFailure("失败");
        }
        RongCloudContext.getInstance().setLastLocationCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message posted to mHandler carries a LocationMessage in obj.
        LocationMessage message = (LocationMessage) msg.obj;

        if (msg.what == SHWO_TIPS) {
            tvTitle.setText(message.getPoi());
            tvTitle.setVisibility(View.VISIBLE);
        }

        // Center is given as lng,lat; for example lat 39.96 and lng 116.4 produce
        // center=116.4,39.96.
        Uri uri = Uri.parse(BAIDU_STATIC_IMAGE_URL).buildUpon()
                .appendQueryParameter("width", "240")
                .appendQueryParameter("height", "240")
                .appendQueryParameter("zoom", "16")
                .appendQueryParameter("center", message.getLng() + "," + message.getLat())
                .build();

        // mMsg is replaced by a copy carrying the image URI, and that copy is what submit sends.
        mMsg = LocationMessage.obtain(message.getLat(), message.getLng(), message.getPoi(), uri);

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location_back:
                finish();
                break;
            case R.id.tv_location_submit:
                // The callback is cleared before finish so onDestroy does not also report failure
                // for it.
                if (mMsg != null) {
                    RongCloudContext.getInstance().getLastLocationCallback().onSuccess(mMsg);
                    RongCloudContext.getInstance().setLastLocationCallback(null);
                    finish();
                } else {
                    // Without a location the page stays open and the callback stays set, so
                    // onDestroy will report failure again later.
                    RongCloudContext.getInstance().getLastLocationCallback().onFailure("定位失败");
                }
                break;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {

        if (getIntent().hasExtra("location")) {
            return;
        }

        switch (event.getAction()) {
            // Action 1 is ACTION_UP: once the finger lifts, the map centre is searched on the
            // worker thread.
            case 1:
                mLastSearchRunnable = new POISearchRunnable();
                mWorkHandler.post(mLastSearchRunnable);
                break;
            // Action 0 is ACTION_DOWN: it cancels a queued search, hides the title and drops
            // pending renders so a stale result does not replace mMsg.
            case 0:
                if (mLastSearchRunnable != null) {
                    mWorkHandler.removeCallbacks(mLastSearchRunnable);
                }
                tvTitle.setVisibility(View.INVISIBLE);
                mHandler.removeMessages(RENDER_POI);
                break;
        }
    }


    @Override
    public void onMapStatusChange(MapStatus status) {
        // not implement
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        LatLng latLng = mapStatus.target;
        if (latLng != null) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        // not implement
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // not implement
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        // On error the title is blanked but mMsg keeps its last value, so submit can still send
        // the previous location.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            tvTitle.setText(result.getAddress());
            LocationMessage message = LocationMessage.obtain(result.getLocation().latitude, result.getLocation().longitude, result.getAddress(), null);

            // Viewing mode posts RENDER_POI, so the title's visibility is left unchanged, while
            // picking mode posts SHWO_TIPS to reveal it.
            if (getIntent().hasExtra("location")) {
                mHandler.obtainMessage(RENDER_POI, message).sendToTarget();
            } else {
                mHandler.obtainMessage(SHWO_TIPS, message).sendToTarget();
            }
        } else {
            tvTitle.setText("");
        }
    }

    private class POISearchRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Reads the map status from the worker thread; any exception is printed and that
                // search is skipped.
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
}
