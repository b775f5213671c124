package com.baidu.mapapi.search.busline;

/**
 * Stand-in for the Baidu search SDK's bus line search listener, which no package registry serves:
 * receives the answers of a BusLineSearch.
 */
public interface OnGetBusLineSearchResultListener {

	void onGetBusLineResult(BusLineResult result);
}
