package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's PoiCitySearchOption, which no package registry serves: a
 * search for places by keyword in a city, one page of answers at a time.
 */
public class PoiCitySearchOption {

	String city;
	String keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
