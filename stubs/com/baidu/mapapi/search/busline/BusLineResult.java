package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's BusLineResult, which no package registry serves: the course
 * of a bus line, as legs. The stand-in search has no service, so it is always empty and not found.
 */
public class BusLineResult extends SearchResult {

	private final List<RouteStep> steps = new ArrayList<RouteStep>();

	BusLineResult() {
		error = ERRORNO.RESULT_NOT_FOUND;
	}

	public List<RouteStep> getSteps() {
		return steps;
	}
}
