package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's PoiInfo, which no package registry serves: one place of a
 * POI search answer. A bus or subway line comes as a place of type BUS_LINE, whose uid a bus line
 * search takes.
 */
public class PoiInfo {

	/**
	 * Two types only here; the SDK's POITYPE also has BUS_STATION, SUBWAY_STATION and SUBWAY_LINE.
	 */
	public enum POITYPE {
		POINT, BUS_LINE
	}

	public String name;
	public String address;
	public String city;
	public String uid;
	public LatLng location;
	public POITYPE type = POITYPE.POINT;
}
