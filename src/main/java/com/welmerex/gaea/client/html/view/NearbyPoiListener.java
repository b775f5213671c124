package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Answer of a script's POI search around a point: the places found are shown as markers in place
 * of the last such answer, or the user is told nothing was found.
 */
class NearbyPoiListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;

	NearbyPoiListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (BaiduMapElement.firstPlace(result) == null || owner.baiduMap == null) {
			owner.showNotFound();
			return;
		}
		owner.removeOverlay(BaiduMapElement.MODE_POI_ALT);
		PoiOverlay overlay = new PoiOverlay(owner.baiduMap);
		overlay.setData(result);
		owner.browseListOverlay = overlay;
		owner.showOverlay(overlay);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
