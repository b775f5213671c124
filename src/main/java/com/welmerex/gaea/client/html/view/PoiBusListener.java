package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * First step of a script's bus line search: the POI search for the line's name gives the line's
 * uid, which the bus line search in the city then takes. Without a bus line among the places the
 * user is told nothing was found.
 */
class PoiBusListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;
	final String city;

	PoiBusListener(BaiduMapElement mapEle, String city) {
		owner = mapEle;
		this.city = city;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or failed result, or no bus line search, ends in showNotFound.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && owner.busLineSearch != null) {
			// Only the first bus line among the places is searched.
			for (PoiInfo poi : result.getAllPoi()) {
				if (poi.type == PoiInfo.POITYPE.BUS_LINE) {
					owner.busLineSearch.searchBusLine(new BusLineSearchOption().city(city).uid(poi.uid));
					// Returning here keeps showNotFound from running once a search has started.
					return;
				}
			}
		}
		owner.showNotFound();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
