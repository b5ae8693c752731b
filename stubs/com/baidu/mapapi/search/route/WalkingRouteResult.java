package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK walking route search answer: the routes found.
 */
public class WalkingRouteResult extends SearchResult {

    private List<WalkingRouteLine> routeLines = new ArrayList<WalkingRouteLine>();

    public WalkingRouteResult() {
    }

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
        super(error);
        if (routeLines != null) {
            this.routeLines = routeLines;
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
