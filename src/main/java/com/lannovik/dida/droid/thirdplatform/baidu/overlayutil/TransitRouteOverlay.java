/*
 * Transit flavour of the route overlay. The base addToMap calls getStepMarkers while building its
 * options, and this override turns each step's entrance into a dot marker through stepMarker.
 */
package com.lannovik.dida.droid.thirdplatform.baidu.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A bus/metro route on the map (see {@link RouteOverlay}), drawn in green, with a marker where each
 * leg starts (the stops where the rider gets on or changes), titled with the leg's instructions.
 */
public class TransitRouteOverlay extends RouteOverlay<TransitRouteLine> {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected int getLineColor() {
        return Color.rgb(0x2e, 0xa0, 0x4f);
    }

    @Override
    protected List<OverlayOptions> getStepMarkers() {
        List<OverlayOptions> markers = new ArrayList<OverlayOptions>();
        // Read when drawing, so the markers follow whatever setData stored last.
        TransitRouteLine line = getData();
        if (line == null || line.getAllStep() == null) {
            return markers;
        }
        for (TransitRouteLine.TransitStep step : line.getAllStep()) {
            if (step == null) {
                continue;
            }
            OverlayOptions marker = stepMarker(step.getEntrance(), step.getInstructions());
            // stepMarker gives null when the entrance or its location is missing; such steps are
            // skipped, so no null option reaches the map.
            if (marker != null) {
                markers.add(marker);
            }
        }
        return markers;
    }
}
