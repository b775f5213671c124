package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

/**
 * Answer of a script's driving, walking or transit route search: the first route found is shown
 * in place of the last route of its kind, or the user is told none was found.
 */
class RoutePlanListener implements OnGetRoutePlanResultListener {

	final BaiduMapElement owner;

	RoutePlanListener(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// getRouteLines is read only from a non-null result. firstRoute tells the user about every
		// failure.
		RouteLine route = firstRoute(result, result == null ? null : result.getRouteLines());
		if (route != null) {
			// Only this kind's overlay is replaced; routes of the other kinds stay on the map.
			owner.removeOverlay(BaiduMapElement.MODE_DRIVING);
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(owner.baiduMap);
			overlay.setData(route);
			owner.carRouteOverlay = overlay;
			owner.showOverlay(overlay);
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		RouteLine route = firstRoute(result, result == null ? null : result.getRouteLines());
		if (route != null) {
			owner.removeOverlay(BaiduMapElement.MODE_WALKING);
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(owner.baiduMap);
			overlay.setData(route);
			owner.routeOverlay = overlay;
			owner.showOverlay(overlay);
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		RouteLine route = firstRoute(result, result == null ? null : result.getRouteLines());
		if (route != null) {
			owner.removeOverlay(BaiduMapElement.MODE_TRANSIT);
			TransitRouteOverlay overlay = new TransitRouteOverlay(owner.baiduMap);
			overlay.setData(route);
			owner.busRouteOverlay = overlay;
			owner.showOverlay(overlay);
		}
	}

	/** The first route of an answer; null, after telling the user, when there is none. */
	private RouteLine firstRoute(SearchResult result, List<RouteLine> routes) {
		// The checks run in order, so a null result never reaches error. A missing map also counts
		// as not found.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || routes == null
				|| routes.isEmpty() || owner.baiduMap == null) {
			owner.showNotFound();
			return null;
		}
		// Only the first route is shown; the rest are ignored.
		return routes.get(0);
	}
}
