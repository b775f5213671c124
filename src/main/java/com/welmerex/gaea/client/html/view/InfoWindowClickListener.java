package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;

/**
 * A tap on the info window of a point closes it and opens the point's link, if it has one.
 */
class InfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {

	final BaiduMapElement owner;
	final String name;
	final LatLng position;

	InfoWindowClickListener(BaiduMapElement mapEle, String name, LatLng position) {
		owner = mapEle;
		this.name = name;
		this.position = position;
	}

	@Override
	public void onInfoWindowClick() {
		// The window closes before the checks, so a tap always closes it even when no valid point
		// is selected.
		if (owner.infoWindow != null) {
			owner.infoWindow.setVisibility(View.GONE);
		}
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
		// An out-of-range selection, or no points list, leaves only the closing done.
		if (owner.points == null || owner.selectedIndex < 0 || owner.selectedIndex >= owner.points.size()) {
			return;
		}
		MapMarkInfo point = (MapMarkInfo) owner.points.get(owner.selectedIndex);
		if (point.src != null && point.src.length() > 0) {
			owner.loadUrl(point.src);
		}
	}
}
