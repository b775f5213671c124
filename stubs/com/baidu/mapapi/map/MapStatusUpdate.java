package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate, which no package registry serves: a change of
 * the map status (made by MapStatusUpdateFactory), applied by BaiduMap.setMapStatus or
 * animateMapStatus.
 */
public abstract class MapStatusUpdate {

	MapStatusUpdate() {
	}

	/** The status after this change, for a map view of the given size. */
	abstract MapStatus applyTo(MapStatus current, int width, int height);
}
