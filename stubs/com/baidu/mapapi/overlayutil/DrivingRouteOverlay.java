package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stand-in for the Baidu map SDK's DrivingRouteOverlay, which no package registry serves: shows a
 * driving route as a line with a marker at either end.
 */
public class DrivingRouteOverlay extends LineOverlay {

	public DrivingRouteOverlay(BaiduMap map) {
		super(map, 0xFF3A6EE8);
	}

	public void setData(RouteLine route) {
		setSteps(route == null ? null : route.getAllStep());
	}
}
