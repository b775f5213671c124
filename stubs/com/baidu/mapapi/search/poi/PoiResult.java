package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiResult, which no package registry serves: the places a
 * POI search found. The stand-in search has no service, so it is always empty and not found.
 */
public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois = new ArrayList<PoiInfo>();

	PoiResult() {
		error = ERRORNO.RESULT_NOT_FOUND;
	}

	public int getTotalPoiNum() {
		return pois.size();
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
