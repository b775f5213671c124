package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in overlay helpers (no package registry serves the Baidu map SDK): a route or
 * bus line shown as one line through the points of its legs, in its own colour, with a marker at
 * either end.
 */
abstract class LineOverlay extends OverlayManager {

	private final int color;
	private final List<LatLng> points = new ArrayList<LatLng>();

	LineOverlay(BaiduMap map, int color) {
		super(map);
		this.color = color;
	}

	void setSteps(List<RouteStep> steps) {
		points.clear();
		if (steps != null) {
			for (RouteStep step : steps) {
				points.addAll(step.getWayPoints());
			}
		}
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (points.isEmpty()) {
			return options;
		}
		if (points.size() > 1) {
			options.add(new PolylineOptions().width(8).color(color).points(points));
		}
		options.add(new MarkerOptions().position(points.get(0)));
		options.add(new MarkerOptions().position(points.get(points.size() - 1)));
		return options;
	}

	@Override
	List<LatLng> getPoints() {
		return points;
	}
}
