package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RouteStep, which no package registry serves: one leg of a
 * route or bus line, the points it passes.
 */
public class RouteStep {

	private final List<LatLng> wayPoints = new ArrayList<LatLng>();

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
