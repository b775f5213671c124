package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker, which no package registry serves: a marker on the map,
 * handed to BaiduMap.OnMarkerClickListener when it is tapped.
 */
public final class Marker extends Overlay {

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
	}

	public LatLng getPosition() {
		return ((MarkerOptions) options).getPosition();
	}

	public int getZIndex() {
		return ((MarkerOptions) options).getZIndex();
	}
}
