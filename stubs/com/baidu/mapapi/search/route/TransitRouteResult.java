package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK transit route search answer: the routes found.
 */
public class TransitRouteResult extends SearchResult {

    private List<TransitRouteLine> routeLines = new ArrayList<TransitRouteLine>();

    public TransitRouteResult() {
    }

    TransitRouteResult(ERRORNO error, List<TransitRouteLine> routeLines) {
        super(error);
        if (routeLines != null) {
            this.routeLines = routeLines;
        }
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
