package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's POI search listener, which no package registry serves (the
 * client extends it as a class): receives the answers of a PoiSearch.
 */
public abstract class OnGetPoiSearchResultListener {

	public abstract void onGetPoiResult(PoiResult result);

	public abstract void onGetPoiDetailResult(PoiDetailResult result);
}
