/*
 * Base for Baidu route overlays, generic over the route line type. setData stores a route, and
 * addToMap first clears what it drew before. It then gathers the polyline, any subclass step
 * markers and the start and end markers as options, adds them to the map and keeps every returned
 * Overlay in mOverlays. removeFromMap and onMarkerClick both work from that list, so only objects
 * this instance added are removed or react to taps. getPathPoints feeds both the drawing and
 * zoomToSpan.
 */
package com.lannovik.dida.droid.thirdplatform.baidu.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one route line of a route search on a Baidu map: the path as a polyline through every
 * step's way points, a marker at the start, the end and (for routes with changes) each step's
 * entrance. The overlay keeps its route and the map objects it added, so it can take them off the
 * map again or zoom the map to show the whole route. It is also the map's marker click listener:
 * a tap on one of its markers centres the map there.
 */
public abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> implements BaiduMap.OnMarkerClickListener {

    private static final int LINE_WIDTH = 10;
    /**
     * Side in pixels of the start and end marker bitmaps; dot markers use half of it, 24 px.
     */
    private static final int MARKER_SIZE = 48;

    protected final BaiduMap mBaiduMap;
    private L mRouteLine;
    /**
     * Map objects added by the last addToMap and emptied by removeFromMap; markers in it are the
     * only ones onMarkerClick handles.
     */
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    protected RouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * The route to draw; takes effect with the next {@link #addToMap()}.
     */
    public void setData(L routeLine) {
        mRouteLine = routeLine;
    }

    public L getData() {
        return mRouteLine;
    }

    /**
     * Puts the route on the map, replacing what this overlay drew before.
     */
    public void addToMap() {
        // Clearing first means repeated addToMap calls do not stack duplicate lines and markers;
        // with a null map or route the overlay simply ends up empty.
        removeFromMap();
        if (mBaiduMap == null || mRouteLine == null) {
            return;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<LatLng> path = getPathPoints();
        // A polyline needs at least two points, so a route with only a start node draws its marker
        // and no line.
        if (path.size() >= 2) {
            // zIndex layers the drawing: line at 1, step dots at 2, start and end markers at 3, so
            // the endpoints sit above everything else.
            options.add(new PolylineOptions().points(path).color(getLineColor()).width(LINE_WIDTH).zIndex(1));
        }
        options.addAll(getStepMarkers());
        RouteNode starting = mRouteLine.getStarting();
        if (starting != null && starting.getLocation() != null) {
            // Anchor (0.5, 0.5) puts the centre of the round icon on the location.
            options.add(new MarkerOptions().position(starting.getLocation()).title(starting.getTitle())
                    .icon(textMarker("起", Color.rgb(0x2e, 0xa0, 0x4f))).anchor(0.5f, 0.5f).zIndex(3));
        }
        RouteNode terminal = mRouteLine.getTerminal();
        if (terminal != null && terminal.getLocation() != null) {
            options.add(new MarkerOptions().position(terminal.getLocation()).title(terminal.getTitle())
                    .icon(textMarker("终", Color.rgb(0xe0, 0x3c, 0x31))).anchor(0.5f, 0.5f).zIndex(3));
        }
        for (OverlayOptions option : options) {
            Overlay overlay = mBaiduMap.addOverlay(option);
            // Null results from addOverlay are not kept, so every entry in mOverlays is an object
            // that remove() can act on.
            if (overlay != null) {
                mOverlays.add(overlay);
            }
        }
    }

    /**
     * Takes everything this overlay drew off the map.
     */
    public void removeFromMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
    }

    /**
     * Moves and zooms the map so the whole route is in view.
     */
    public void zoomToSpan() {
        if (mBaiduMap == null || mRouteLine == null) {
            return;
        }
        List<LatLng> points = getPathPoints();
        // An empty list means neither the endpoints nor any way point has a location, so the map
        // is left as it is.
        if (points.isEmpty()) {
            return;
        }
        // A single point has no extent to fit, so the map only recentres on it.
        if (points.size() == 1) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points.get(0)));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // The bounds span every path point; for example, a start at (39.9, 116.3) and an end at
        // (40.0, 116.5) give a box of 0.1 by 0.2 degrees for the map to fit.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on markers this overlay did not add return false and are left unhandled here; true
        // reports the tap as consumed.
        if (marker == null || !mOverlays.contains(marker)) {
            return false;
        }
        if (marker.getPosition() != null) {
            // animateMapStatus pans smoothly, whereas zoomToSpan jumps with setMapStatus.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        }
        return true;
    }

    /**
     * Colour of the path line.
     */
    protected abstract int getLineColor();

    /**
     * Markers of the route's intermediate points; none by default.
     */
    protected List<OverlayOptions> getStepMarkers() {
        return new ArrayList<OverlayOptions>();
    }

    /**
     * A small round marker at a step's entrance.
     */
    protected OverlayOptions stepMarker(RouteNode entrance, String title) {
        // Null tells the caller to skip this step; subclasses must check for it before adding the
        // option.
        if (entrance == null || entrance.getLocation() == null) {
            return null;
        }
        // The dot uses the line colour, so step markers match their path.
        return new MarkerOptions().position(entrance.getLocation()).title(title)
                .icon(dotMarker(getLineColor())).anchor(0.5f, 0.5f).zIndex(2);
    }

    /**
     * The route from start to end: the starting point, every step's way points, the terminal.
     */
    protected List<LatLng> getPathPoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        if (mRouteLine == null) {
            return points;
        }
        // The polyline follows this order. For example, start S, steps with points [a, b] and [c],
        // and terminal T give [S, a, b, c, T]. Missing nodes, steps or points are skipped, never
        // added as null.
        RouteNode starting = mRouteLine.getStarting();
        if (starting != null && starting.getLocation() != null) {
            points.add(starting.getLocation());
        }
        List<? extends RouteStep> steps = mRouteLine.getAllStep();
        if (steps != null) {
            for (RouteStep step : steps) {
                if (step != null && step.getWayPoints() != null) {
                    for (LatLng point : step.getWayPoints()) {
                        if (point != null) {
                            points.add(point);
                        }
                    }
                }
            }
        }
        RouteNode terminal = mRouteLine.getTerminal();
        if (terminal != null && terminal.getLocation() != null) {
            points.add(terminal.getLocation());
        }
        return points;
    }

    /**
     * Draws a filled circle in the given colour with white, centred text on a square bitmap; each
     * call creates a new bitmap.
     */
    private static BitmapDescriptor textMarker(String text, int color) {
        Bitmap bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(MARKER_SIZE / 2f, MARKER_SIZE / 2f, MARKER_SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(MARKER_SIZE * 0.55f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically: with ascent -24 and descent 6, the baseline is 24 - (-9) = 33.
        float baseline = MARKER_SIZE / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, MARKER_SIZE / 2f, baseline, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static BitmapDescriptor dotMarker(int color) {
        // A white disc of radius 12 with a coloured disc of radius 9 on top, leaving a 3 px white
        // ring.
        int size = MARKER_SIZE / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 3, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
