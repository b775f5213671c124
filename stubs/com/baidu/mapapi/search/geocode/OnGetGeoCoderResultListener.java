package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK's geocoder listener, which no package registry serves:
 * receives the answers of a GeoCoder.
 */
public interface OnGetGeoCoderResultListener {

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
