package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RouteLine, which no package registry serves: one way a route
 * search found, as its legs in order.
 */
public class RouteLine {

	private final List<RouteStep> steps = new ArrayList<RouteStep>();

	public List<RouteStep> getAllStep() {
		return steps;
	}
}
