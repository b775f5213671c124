package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's route search listener, which no package registry serves:
 * receives the answers of a RoutePlanSearch, one method for each kind of route.
 */
public interface OnGetRoutePlanResultListener {

	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);
}
