package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's PlanNode, which no package registry serves: the start or end
 * of a route, named by its city and place.
 */
public class PlanNode {

	final String city;
	final String place;

	private PlanNode(String city, String place) {
		this.city = city;
		this.place = place;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String place) {
		return new PlanNode(city, place);
	}
}
