/*
 * Driving flavour of the route overlay: the base class draws the path and the start and end
 * markers, and this subclass only supplies the line colour.
 */
package com.lannovik.dida.droid.thirdplatform.baidu.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * A driving route on the map (see {@link RouteOverlay}), drawn in blue.
 */
public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected int getLineColor() {
        return Color.rgb(0x3a, 0x7b, 0xd5);
    }
}
