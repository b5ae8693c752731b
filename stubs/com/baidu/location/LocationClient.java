package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK client. {@link #start()} and {@link #requestLocation()} each
 * deliver one fix to every registered listener, posted on the main thread; while started with a
 * scan span of 1000 ms or more, a fresh fix follows every span (a shorter span, as with the SDK,
 * locates once). The fix is the device's
 * reading ({@link DeviceLocation}, system property {@code dida.location}); with no reading the fix
 * has type {@link BDLocation#TypeCriteriaException} (no location). The city and address are only
 * filled in when the option asks for the address.
 */
public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private volatile BDLocation lastKnown;
    private final Runnable everySpan = new Runnable() {
        @Override
        public void run() {
            deliverOne();
            mainHandler.postDelayed(this, option.getScanSpan());
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        deliverOne();
        if (option.getScanSpan() >= 1000) {
            mainHandler.postDelayed(everySpan, option.getScanSpan());
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix; 0 when it was queued, 1 when the client is not started. */
    public int requestLocation() {
        // Unlike the Baidu SDK's requestLocation, which also answers 2 when no listener is
        // registered and 6 when requests come too close together, this stub answers 0 whenever it
        // is started, with or without listeners.
        if (!started) {
            return 1;
        }
        deliverOne();
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastKnown;
    }

    private void deliverOne() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = DeviceLocation.toBDLocation(DeviceLocation.read());
                if (!option.isNeedAddress()) {
                    fix.setCity(null);
                    fix.setAddrStr(null);
                }
                if (fix.getLocType() != BDLocation.TypeCriteriaException) {
                    lastKnown = fix;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }
}
