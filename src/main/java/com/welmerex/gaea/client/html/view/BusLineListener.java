package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of a script's bus line search: the line is shown in place of the last one, or the user
 * is told it was not found.
 */
class BusLineListener implements OnGetBusLineSearchResultListener {

	final BaiduMapElement owner;

	BusLineListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onGetBusLineResult(BusLineResult result) {
		// A failed search, or a map that is already gone, only tells the user it was not found.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || owner.baiduMap == null) {
			owner.showNotFound();
			return;
		}
		// The earlier bus line is removed first, so only one line is shown.
		owner.removeOverlay(BaiduMapElement.MODE_BUS);
		BusLineOverlay overlay = new BusLineOverlay(owner.baiduMap);
		overlay.setData(result);
		// The overlay is kept on the map element, where the next search can remove it.
		owner.osmBusOverlay = overlay;
		owner.showOverlay(overlay);
	}
}
