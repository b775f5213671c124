package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's WalkingRouteResult, which no package registry serves: the
 * routes a walking route search found. The stand-in search has no service, so it
 * is always empty and not found.
 */
public class WalkingRouteResult extends SearchResult {

	private final List<RouteLine> routeLines = new ArrayList<RouteLine>();

	WalkingRouteResult() {
		error = ERRORNO.RESULT_NOT_FOUND;
	}

	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
