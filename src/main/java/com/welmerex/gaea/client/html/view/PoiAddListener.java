package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * Answer of a script's addGeoMarkByName: a mark named as the script named the place is put at the
 * first place found, and onAddGeoMarkResult gets it with code 0; with nothing found it gets null
 * and -1. Either way the next queued search starts.
 */
class PoiAddListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;
	final String address;
	final String city;

	PoiAddListener(BaiduMapElement mapEle, String address, String city) {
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
		// Without a point list the mark cannot be kept, so the script gets the not-found answer
		// (null, -1) as well.
		if (poi == null || owner.points == null) {
			owner.callScript(owner.getSearchCallback(), new Object[] { null, -1 });
			return;
		}
		MapMarkInfo info = new MapMarkInfo();
		// name is the text the script searched for; poiName is the name the search returned.
		info.name = address;
		info.city = city;
		info.latitude = poi.location.latitude;
		info.longitude = poi.location.longitude;
		info.address = poi.address;
		info.poiName = poi.name;
		owner.addPoint(info);
		JSMapMark mark = new JSMapMark();
		mark.setMarkInfo(info);
		owner.callScript(owner.getSearchCallback(), new Object[] { mark, 0 });
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
