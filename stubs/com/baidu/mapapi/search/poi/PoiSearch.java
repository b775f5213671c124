package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's PoiSearch, which no package registry serves. There is no
 * search service here: each search answers the listener set when it was made, later on the main
 * thread, with an empty, not-found result.
 */
public class PoiSearch {

	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		return answerNotFound();
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		return answerNotFound();
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private boolean answerNotFound() {
		final OnGetPoiSearchResultListener target = listener;
		if (target == null || destroyed) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed) {
					target.onGetPoiResult(new PoiResult());
				}
			}
		});
		return true;
	}
}
