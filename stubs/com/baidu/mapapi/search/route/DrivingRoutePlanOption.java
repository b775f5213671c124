package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's DrivingRoutePlanOption, which no package registry serves: a
 * driving route search from one node to another.
 */
public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
