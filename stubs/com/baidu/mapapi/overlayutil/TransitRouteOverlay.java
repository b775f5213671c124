package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stand-in for the Baidu map SDK's TransitRouteOverlay, which no package registry serves: shows a
 * transit route as a line with a marker at either end.
 */
public class TransitRouteOverlay extends LineOverlay {

	public TransitRouteOverlay(BaiduMap map) {
		super(map, 0xFFE8833A);
	}

	public void setData(RouteLine route) {
		setSteps(route == null ? null : route.getAllStep());
	}
}
