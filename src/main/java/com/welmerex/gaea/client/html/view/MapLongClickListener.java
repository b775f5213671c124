package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/**
 * A long press on the map closes the info window, as a tap does.
 */
class MapLongClickListener implements BaiduMap.OnMapLongClickListener {

	final BaiduMapElement owner;

	MapLongClickListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Same steps as MapClickListener.onMapClick; keep the two alike.
		if (owner.infoWindow != null) {
			owner.infoWindow.setVisibility(View.GONE);
		}
		if (owner.baiduMap != null) {
			owner.baiduMap.hideInfoWindow();
		}
	}
}
