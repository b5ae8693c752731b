/*
 * Only the polyline colour differs from the base route overlay; getStepMarkers is not overridden,
 * so walking routes get no step markers.
 */
package com.lannovik.dida.droid.thirdplatform.baidu.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * A walking route on the map (see {@link RouteOverlay}), drawn in orange.
 */
public class WalkingRouteOverlay extends RouteOverlay<WalkingRouteLine> {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected int getLineColor() {
        return Color.rgb(0xfb, 0x60, 0x29);
    }
}
