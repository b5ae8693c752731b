package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK driving route search answer: the routes found.
 */
public class DrivingRouteResult extends SearchResult {

    private List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

    public DrivingRouteResult() {
    }

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
        super(error);
        if (routeLines != null) {
            this.routeLines = routeLines;
        }
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
