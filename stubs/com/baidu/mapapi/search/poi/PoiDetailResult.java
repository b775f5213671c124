package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiDetailResult, which no package registry serves: the
 * details of one place (the client asks for none).
 */
public class PoiDetailResult extends SearchResult {

	PoiDetailResult() {
		error = ERRORNO.RESULT_NOT_FOUND;
	}
}
