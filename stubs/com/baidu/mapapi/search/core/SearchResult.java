package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's SearchResult, which no package registry serves: the base of
 * every search answer, with its error code. The stand-in searches have no service to ask, so their
 * answers are always RESULT_NOT_FOUND.
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;

	protected SearchResult() {
	}
}
