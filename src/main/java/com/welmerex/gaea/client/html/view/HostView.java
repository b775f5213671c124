package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Answer of the POI search for a point of the page's markup that has an address and city but no
 * coordinates: the first place found gives the point its position and puts it on the map. A point
 * the search does not find stays off the map. Either way the next queued search starts.
 */
class HostView extends OnGetPoiSearchResultListener {

	final BaiduMapElement view;
	final String address;
	final String city;
	final MapMarkInfo point;

	HostView(BaiduMapElement mapEle, String address, String city, MapMarkInfo point) {
		view = mapEle;
		this.address = address;
		this.city = city;
		this.point = point;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Called before any return, so it runs whether the point was found or not.
		view.processSearchResult();
		PoiInfo poi = BaiduMapElement.firstPlace(result);
		// With no place found, or no points list, the point stays off the map.
		if (poi == null || view.points == null) {
			return;
		}
		point.latitude = poi.location.latitude;
		point.longitude = poi.location.longitude;
		view.points.add(point);
		// The map refresh is posted to the main thread, where views must be changed.
		ViewUtils.mainHandler.post(new RefreshTask(this));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
