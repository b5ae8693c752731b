package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK map controller. Nothing is drawn: the map keeps its overlays in a
 * list, its camera state (no centre until the app sets one), the "my location" layer and the info
 * window, and tells the listeners the app set, on the main thread, what happened (map loaded,
 * camera moved start/change/finish, touch on the {@link MapView}). A camera change that moves
 * nothing is not reported. Overlays may be added from any thread.
 */
public class BaiduMap {

    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // No centre until the app moves the camera somewhere; a city-level zoom.
    private MapStatus mapStatus = new MapStatus(null, 12f, 0f, 0f);
    private volatile boolean destroyed;

    private volatile OnMapLoadedCallback onMapLoadedCallback;
    private volatile OnMapStatusChangeListener onMapStatusChangeListener;
    private volatile OnMapTouchListener onMapTouchListener;
    private volatile OnMarkerClickListener onMarkerClickListener;
    private volatile OnMarkerDragListener onMarkerDragListener;

    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private InfoWindow infoWindow;

    BaiduMap() {
    }

    // ---- overlays

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        synchronized (overlays) {
            overlay.map = this;
            overlays.add(overlay);
        }
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        if (options != null) {
            for (OverlayOptions o : options) {
                Overlay overlay = addOverlay(o);
                if (overlay != null) {
                    added.add(overlay);
                }
            }
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            if (overlays.remove(overlay)) {
                overlay.map = null;
            }
        }
    }

    /** A copy of the overlays now on the map, oldest first. */
    public List<Overlay> getOverlays() {
        synchronized (overlays) {
            return new ArrayList<Overlay>(overlays);
        }
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (overlays) {
            for (Overlay o : overlays) {
                o.map = null;
            }
            overlays.clear();
        }
        synchronized (this) {
            infoWindow = null;
        }
    }

    // ---- camera

    public synchronized MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * The real SDK animates the camera over durationMs, but this map ignores the argument. Like
     * setMapStatus and the one-argument animateMapStatus, it applies the update at once, and
     * start, change and finish are reported together in a single main-thread post.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        final MapStatus before;
        final MapStatus after;
        synchronized (this) {
            before = mapStatus;
            after = update.applyTo(before);
            if (after.sameAs(before)) {
                // The camera does not move, so there is no change to report.
                return;
            }
            mapStatus = after;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = onMapStatusChangeListener;
                if (l == null || destroyed) {
                    return;
                }
                l.onMapStatusChangeStart(before);
                l.onMapStatusChange(after);
                l.onMapStatusChangeFinish(after);
            }
        });
    }

    // ---- my location layer

    public synchronized void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public synchronized MyLocationConfiguration getLocationConfigeration() {
        return myLocationConfiguration;
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public synchronized MyLocationData getLocationData() {
        return myLocationData;
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- info window

    public synchronized void showInfoWindow(InfoWindow window) {
        this.infoWindow = window;
    }

    public synchronized void hideInfoWindow() {
        this.infoWindow = null;
    }

    /** The info window now shown, or null. */
    public synchronized InfoWindow getInfoWindow() {
        return infoWindow;
    }

    // ---- listeners

    /** The map has nothing to load, so the callback is told on the main thread right after. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && onMapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /**
     * A tap on a marker, as the map would report it: the marker click listener is told. Returns
     * what the listener returned (false when there is none or the marker is not on this map).
     */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = onMarkerClickListener;
        if (l == null || marker == null || marker.map != this) {
            return false;
        }
        return l.onMarkerClick(marker);
    }

    /** A drag of a draggable marker to a new point: start, move, end are reported. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (marker == null || marker.map != this || !marker.isDraggable()) {
            return;
        }
        OnMarkerDragListener l = onMarkerDragListener;
        if (l != null) {
            l.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (l != null) {
            l.onMarkerDrag(marker);
            l.onMarkerDragEnd(marker);
        }
    }

    void dispatchTouch(MotionEvent event) {
        OnMapTouchListener l = onMapTouchListener;
        if (l != null && !destroyed) {
            l.onTouch(event);
        }
    }

    void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        clear();
    }
}
