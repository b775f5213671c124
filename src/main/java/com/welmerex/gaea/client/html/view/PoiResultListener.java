package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Answer of a script's POI search in a city: the places found are shown as markers in place of
 * the last such answer, or the user is told nothing was found. The answer of a search around a
 * point (NearbyPoiListener) is shown the same way, in an overlay of its own (MODE_POI_ALT).
 */
class PoiResultListener extends OnGetPoiSearchResultListener {

	final BaiduMapElement owner;
	// the overlay the places go to: MODE_POI or MODE_POI_ALT
	final int mode;

	PoiResultListener(BaiduMapElement mapEle) {
		this(mapEle, BaiduMapElement.MODE_POI);
	}

	PoiResultListener(BaiduMapElement mapEle, int mode) {
		owner = mapEle;
		this.mode = mode;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// With nothing found or no map, the earlier markers stay and the user is told.
		if (BaiduMapElement.firstPlace(result) == null || owner.baiduMap == null) {
			owner.showNotFound();
			return;
		}
		// The old overlay of this mode goes first, so each answer replaces the last one instead of
		// adding to it.
		owner.removeOverlay(mode);
		PoiOverlay overlay = new PoiOverlay(owner.baiduMap);
		overlay.setData(result);
		// Any mode other than MODE_POI is stored in browseListOverlay.
		if (mode == BaiduMapElement.MODE_POI) {
			owner.cellListOverlay = overlay;
		} else {
			owner.browseListOverlay = overlay;
		}
		owner.showOverlay(overlay);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}
}
