package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

/**
 * A double tap on the map zooms in one level on the tapped point.
 */
class MapDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {

	final BaiduMapElement owner;

	MapDoubleClickListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onMapDoubleClick(LatLng point) {
		if (owner.baiduMap != null) {
			// One level deeper, centred on the tapped point: zoom 14.5 becomes 15.5.
			float zoom = owner.baiduMap.getMapStatus().zoom + 1;
			owner.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, zoom));
		}
	}
}
