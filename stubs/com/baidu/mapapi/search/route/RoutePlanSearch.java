package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK route search. There is no road network: a driving search answers
 * with one route straight from the start node to the end node (one step, its length the
 * great-circle distance in metres). Nodes without a location, or the same point twice, find no
 * route. Answers reach the listener on the main thread.
 */
public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetRoutePlanResultListener listener;
    private volatile boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || destroyed) {
            return false;
        }
        final DrivingRouteResult result = drive(option.getFrom(), option.getTo());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static DrivingRouteResult drive(PlanNode from, PlanNode to) {
        LatLng a = from == null ? null : from.getLocation();
        LatLng b = to == null ? null : to.getLocation();
        if (a == null || b == null) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        if (a.equals(b)) {
            return new DrivingRouteResult(SearchResult.ERRORNO.ST_EN_TOO_NEAR, null);
        }
        int metres = (int) Math.round(LatLng.distance(a, b));
        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
        step.setEntrance(RouteNode.location(a));
        step.setExit(RouteNode.location(b));
        step.setWayPoints(new ArrayList<LatLng>(Arrays.asList(a, b)));
        // Only the distance is set: the step's and the route's duration stay 0 and the step has no
        // instructions, while the real search reports a travel time and turn-by-turn text.
        step.setDistance(metres);
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        steps.add(step);
        DrivingRouteLine line = new DrivingRouteLine();
        line.setStarting(RouteNode.location(a));
        line.setTerminal(RouteNode.location(b));
        line.setSteps(steps);
        line.setDistance(metres);
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(line);
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
    }
}
