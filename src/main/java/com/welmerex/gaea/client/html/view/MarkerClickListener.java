package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.welmerex.gaea.client.html.activity.MapMarkInfo;

/**
 * A tap on a marker of the element's points selects that point and shows its info window: the
 * point's POI name (else its name) and its POI address (else its address), with its phone.
 * Markers carry their point's index as z-index.
 */
class MarkerClickListener implements BaiduMap.OnMarkerClickListener {

	final BaiduMapElement owner;

	MarkerClickListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The z-index is the point's index in owner.points.
		int index = marker.getZIndex();
		// A marker with no matching point, or no pop-up title view, shows nothing.
		if (owner.points == null || index < 0 || index >= owner.points.size() || owner.popTitle == null) {
			return false;
		}
		owner.selectedIndex = index;
		MapMarkInfo point = (MapMarkInfo) owner.points.get(index);
		// poiName, poiAddress and phone must not be null. An empty POI field falls back to the
		// point's own.
		String title = point.poiName.length() > 0 ? point.poiName : point.name;
		String detail = point.poiAddress.length() > 0 ? point.poiAddress : point.address;
		if (point.phone.length() > 0) {
			// The phone goes on its own line after the detail, or stands alone: detail "A" and
			// phone "B" give "A\nB".
			detail = detail.length() > 0 ? detail + "\n" + point.phone : point.phone;
		}
		owner.showInfoWindow(title, detail, marker.getPosition());
		return true;
	}
}
