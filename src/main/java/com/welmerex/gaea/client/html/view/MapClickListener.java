package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/**
 * A tap on the map outside the markers closes the info window.
 */
class MapClickListener implements BaiduMap.OnMapClickListener {

	final BaiduMapElement owner;

	MapClickListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onMapClick(LatLng point) {
		// Both the element's window view and the map's info window are hidden, each only if
		// present.
		if (owner.infoWindow != null) {
			owner.infoWindow.setVisibility(View.GONE);
		}
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
	}
}
