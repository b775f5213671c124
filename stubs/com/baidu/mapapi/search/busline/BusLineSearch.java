package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's BusLineSearch, which no package registry serves. There is no
 * search service here: each search answers the listener set when it was made, later on the main
 * thread, with an empty, not-found result.
 */
public class BusLineSearch {

	private OnGetBusLineSearchResultListener listener;
	private boolean destroyed;

	private BusLineSearch() {
	}

	public static BusLineSearch newInstance() {
		return new BusLineSearch();
	}

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchBusLine(BusLineSearchOption option) {
		final OnGetBusLineSearchResultListener target = listener;
		if (target == null || destroyed) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed) {
					target.onGetBusLineResult(new BusLineResult());
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
