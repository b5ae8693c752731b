package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu Map SDK route search callback (the three-method generation).
 */
public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
