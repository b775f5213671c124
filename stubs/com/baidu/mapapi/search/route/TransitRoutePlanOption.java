package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's TransitRoutePlanOption, which no package registry serves: a
 * public transport route search from one node to another within a city.
 */
public class TransitRoutePlanOption {

	PlanNode from;
	PlanNode to;
	String city;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}
}
