package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

/**
 * Answer of a script's reverseGeocode (a position to an address): onReverseGeocode gets the
 * address found with code 0, or null and -1 when none was found.
 */
class GeoCodeListener implements OnGetGeoCoderResultListener {

	final BaiduMapElement owner;

	GeoCodeListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null answer, a search error or an answer without a position all give the script null
		// and -1, so it can tell that none was found.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
			owner.callScript(owner.getRouteCallback(), new Object[] { null, -1 });
			return;
		}
		JSAddrInfo item = new JSAddrInfo();
		// Coordinates reach the script as strings, and the address fills both the name and the
		// address.
		item.latitude = result.getLocation().latitude + "";
		item.longitude = result.getLocation().longitude + "";
		item.name = result.getAddress();
		item.address = result.getAddress();
		owner.callScript(owner.getRouteCallback(), new Object[] { item, 0 });
	}
}
