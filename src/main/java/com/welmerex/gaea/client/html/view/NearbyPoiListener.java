package com.welmerex.gaea.client.html.view;

/**
 * Answer of a script's POI search around a point: shown as PoiResultListener shows a search in a
 * city, in the overlay of its own (MODE_POI_ALT).
 */
class NearbyPoiListener extends PoiResultListener {

	NearbyPoiListener(BaiduMapElement mapEle) {
		// Its own mode keeps these results apart from a city search's overlay.
		super(mapEle, BaiduMapElement.MODE_POI_ALT);
	}
}
