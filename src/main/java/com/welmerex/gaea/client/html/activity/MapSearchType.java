package com.welmerex.gaea.client.html.activity;

/**
 * Why a map point waits for a POI search (MapMarkInfo.searchType): a point of the page's markup
 * without coordinates (Search_Mark), or a script's getAddrResult, addMarksByName, getGeoResult or
 * addGeoMarkByName.
 */
public enum MapSearchType {
	/**
	 * Search_Mark is MapMarkInfo's default; the other four name the script call that asked.
	 */
	Search_Mark, Search_GetAddrResult, Search_AddMarksByName, Search_GetGeoResult, Search_AddGeoMarkByName
}
