package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch, which no package registry serves. There is
 * no route service here: each search answers the listener set when it was made, later on the main
 * thread, with an empty, not-found result of its kind.
 */
public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		return answerNotFound(0);
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		return answerNotFound(1);
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		return answerNotFound(2);
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private boolean answerNotFound(final int kind) {
		final OnGetRoutePlanResultListener target = listener;
		if (target == null || destroyed) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				if (kind == 0) {
					target.onGetDrivingRouteResult(new DrivingRouteResult());
				} else if (kind == 1) {
					target.onGetWalkingRouteResult(new WalkingRouteResult());
				} else {
					target.onGetTransitRouteResult(new TransitRouteResult());
				}
			}
		});
		return true;
	}
}
