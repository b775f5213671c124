package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult, which no package registry serves: the
 * address found for a point. The stand-in has no geocoding service, so it is always not found: the
 * point asked about and no address.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
		error = ERRORNO.RESULT_NOT_FOUND;
	}

	public String getAddress() {
		return null;
	}

	public LatLng getLocation() {
		return location;
	}
}
