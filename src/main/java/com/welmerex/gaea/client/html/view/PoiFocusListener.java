package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

/**
 * Answer of a script's getGeoResult (an address in a city to a position): the map moves to the
 * first place found, and onGetGeoResult gets it with code 0; with nothing found it gets null and
 * -1. Either way the next queued search starts.
 */
class PoiFocusListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;
	final String address;
	final String city;

	PoiFocusListener(BaiduMapElement mapEle, String address, String city) {
		owner = mapEle;
		this.address = address;
		this.city = city;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// This comes before any check, so the next queued search starts even when nothing was
		// found.
		owner.processSearchResult();
		PoiInfo poi = BaiduMapElement.firstPlace(result);
		if (poi == null) {
			owner.callScript(owner.getPolylineCallback(), new Object[] { null, -1 });
			return;
		}
		// Without a map the answer still goes to the script; only the move is skipped.
		if (owner.baiduMap != null) {
			owner.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(poi.location));
		}
		JSAddrInfo item = new JSAddrInfo();
		// Coordinates reach the script as strings: 39.9 becomes "39.9".
		item.latitude = poi.location.latitude + "";
		item.longitude = poi.location.longitude + "";
		item.name = poi.name;
		item.address = poi.address;
		// The city is the one asked for, not one taken from the place found.
		item.city = city;
		owner.callScript(owner.getPolylineCallback(), new Object[] { item, 0 });
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
