/*
 * Owns one Baidu LocationClient for the service's lifetime: onCreate builds and starts it,
 * applyScanSpan restarts it with a new interval, and onDestroy unregisters, stops and nulls it,
 * after which binder calls and interval changes do nothing. mScanSpan is the state shared by the
 * event handler and the mBackToNormal reset; both run on the main thread. It listens on one event
 * bus and posts fixes on another.
 */
package com.lannovik.dida.droid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.eventbus.LocationEvent;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

/**
 * 定位服务
 * Keeps the user's location fresh in the background with the Baidu location client. Every good
 * fix is stored as a LocationInfo under preference "1015", which the request headers and the
 * nearby lists read, and is posted (as the BDLocation) on the greenrobot bus for the map screens.
 * It normally asks for a fix every few minutes; when a game's detail page posts a LocationEvent
 * (the game starts within half an hour) it asks every few seconds until the start time, so the
 * players' positions stay current, then slows down again. Screens bound to it can ask for a fix at
 * once through {@link LocationBinder#requestLocation()}.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";

    /** Preference key of the last location. */
    public static final String KEY_LOCATION = "1015";

    /**
     * 5 * 60 * 1000 = 300000 ms between fixes when idle; the game interval below is 10 * 1000 =
     * 10000 ms.
     */
    private static final int NORMAL_SCAN_SPAN_MS = 5 * 60 * 1000;
    private static final int GAME_SCAN_SPAN_MS = 10 * 1000;

    private final LocationBinder mBinder = new LocationBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationClient mLocationClient;
    /**
     * Interval now applied to the client; applyScanSpan compares against it to skip redundant
     * restarts, so it should change only there.
     */
    private int mScanSpan = NORMAL_SCAN_SPAN_MS;

    /**
     * Posted with the game's remaining time as its delay; when it fires, the client returns to the
     * 300000 ms interval.
     */
    private final Runnable mBackToNormal = new Runnable() {
        @Override
        public void run() {
            applyScanSpan(NORMAL_SCAN_SPAN_MS);
        }
    };

    private final BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or any other fix type is dropped, so neither the preference nor the
            // bus ever sees a fix without a position.
            if (!isValid(location)) {
                Logger.d(TAG, "no location fix");
                return;
            }
            LocationInfo info = new LocationInfo();
            info.setLatitude(location.getLatitude());
            info.setLongitude(location.getLongitude());
            info.setCity(location.getCity());
            SPUtil.putObject(KEY_LOCATION, info);
            // Posted on de.greenrobot.event's default bus, not the io.rong bus this service
            // registers on, so subscribers must register with greenrobot's bus to receive it.
            de.greenrobot.event.EventBus.getDefault().post(location);
        }
    };

    /**
     * What bound screens can ask of the service.
     */
    public class LocationBinder extends Binder {
        /**
         * Asks for a fix now; it is stored and posted like any other.
         */
        public void requestLocation() {
            // Null after onDestroy, so a binder held past the service's end does nothing.
            if (mLocationClient == null) {
                return;
            }
            if (mLocationClient.isStarted()) {
                mLocationClient.requestLocation();
            } else {
                mLocationClient.start();
            }
        }

        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(mLocationListener);
        mLocationClient.setLocOption(buildOption(mScanSpan));
        mLocationClient.start();
        // Registered on io.rong's bus, so only LocationEvents posted there reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands only restart a stopped client; START_STICKY asks the system to
        // recreate the service after it is killed, which runs onCreate again.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops a pending reset so it cannot fire after the client is gone.
        mHandler.removeCallbacks(mBackToNormal);
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * A game starts within timeDuration milliseconds: locate often until then.
     */
    public void onEventMainThread(LocationEvent event) {
        long duration = event.getTimeDuration();
        // Zero or negative durations are ignored, which leaves the current interval and any
        // pending reset as they are.
        if (duration <= 0) {
            return;
        }
        // A later event cancels the earlier reset, so the fast interval ends with the latest
        // duration: events of 20 and 5 minutes posted ten minutes apart end fast mode at minute
        // 15.
        mHandler.removeCallbacks(mBackToNormal);
        applyScanSpan(GAME_SCAN_SPAN_MS);
        mHandler.postDelayed(mBackToNormal, duration);
    }

    private void applyScanSpan(int scanSpan) {
        // Equal intervals return early, which avoids a needless stop and start.
        if (mLocationClient == null || scanSpan == mScanSpan) {
            return;
        }
        mScanSpan = scanSpan;
        mLocationClient.stop();
        mLocationClient.setLocOption(buildOption(scanSpan));
        mLocationClient.start();
    }

    private static LocationClientOption buildOption(int scanSpan) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Baidu's bd09ll coordinates, so the stored latitude and longitude are in that system.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(scanSpan);
        return option;
    }

    /**
     * Only GPS, network and offline fixes carry a position.
     */
    private static boolean isValid(BDLocation location) {
        if (location == null) {
            return false;
        }
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
    }
}
