package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteOverlay, which no package registry serves: shows a
 * walking route as a line with a marker at either end.
 */
public class WalkingRouteOverlay extends LineOverlay {

	public WalkingRouteOverlay(BaiduMap map) {
		super(map, 0xFF35A852);
	}

	public void setData(RouteLine route) {
		setSteps(route == null ? null : route.getAllStep());
	}
}
