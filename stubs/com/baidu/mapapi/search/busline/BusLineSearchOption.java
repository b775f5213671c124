package com.baidu.mapapi.search.busline;

/**
 * Stand-in for the Baidu search SDK's BusLineSearchOption, which no package registry serves: a
 * search for one bus line, by the uid a POI search gave for it, in a city.
 */
public class BusLineSearchOption {

	String city;
	String uid;

	public BusLineSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public BusLineSearchOption uid(String uid) {
		this.uid = uid;
		return this;
	}
}
