package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/**
 * Stand-in for the Baidu Map SDK map view: a plain FrameLayout (usable from XML) that owns one
 * {@link BaiduMap}. Like the SDK view it carries a {@link ZoomControls} child, which
 * {@link #showZoomControls(boolean)} shows or hides, and the views the app pins to the map with
 * {@link MapViewLayoutParams}. Touches on the view reach the map touch listener.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private ZoomControls zoomControls;
    private boolean paused;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            zoomControls = new ZoomControls(context);
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
                }
            });
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM | android.view.Gravity.END));
        } catch (RuntimeException e) {
            // No framework zoom-controls layout available: the map works without them.
            zoomControls = null;
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        if (zoomControls != null) {
            zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The real view resumes and pauses its map rendering in onResume and onPause. Here they only
     * flip the paused flag that isPaused reports, and nothing else about the map changes.
     */
    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        map.dispatchTouch(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        // The map consumes touches it gets, as the SDK view does for pans and zooms.
        return handled || isEnabled();
    }
}
