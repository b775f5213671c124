package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Answer of a script's POI search in a city: the places found are shown as markers in place of
 * the last such answer, or the user is told nothing was found.
 */
class PoiResultListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;

	PoiResultListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (BaiduMapElement.firstPlace(result) == null || owner.baiduMap == null) {
			owner.showNotFound();
			return;
		}
		owner.removeOverlay(BaiduMapElement.MODE_POI);
		PoiOverlay overlay = new PoiOverlay(owner.baiduMap);
		overlay.setData(result);
		owner.cellListOverlay = overlay;
		owner.showOverlay(overlay);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
