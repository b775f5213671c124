package com.welmerex.gaea.client.html.view;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * Readies a map element's map once its view shows: the element's listeners, the map type, zoom
 * and centre, its points, the searches its points without coordinates wait for, and the device
 * location when the element asks for GPS. It runs once; the request flag stays set after it.
 */
class DrawTask implements Runnable {

	final BaiduMapElement owner;

	DrawTask(BaiduMapElement mapEle) {
		owner = mapEle;
	}

	@Override
	public void run() {
		if (owner.baiduMap == null) {
			// not bound (or already destroyed): a later draw asks again
			owner.refreshRequested = false;
			return;
		}
		owner.bindMapListeners();
		owner.setSatelliteMode(owner.satellite);
		// zoomTo changes only the zoom level; updateCenter then sets the centre.
		owner.baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(owner.zoomLevel));
		owner.updateCenter();
		owner.refreshOverlays();
		// processNextSearch marks a search as running even with nothing queued
		if (owner.pendingPoints != null && !owner.pendingPoints.isEmpty()) {
			owner.processNextSearch();
		}
		// At most one location client: one already made is kept, and without a context none is
		// made.
		if (owner.useGps && owner.locationClient == null && owner.context != null) {
			owner.locationClient = new LocationClient(owner.context);
			// Location fixes go to the same listener as the searches.
			owner.locationClient.registerLocationListener(owner.searchListener);
			owner.locationClient.start();
		}
	}
}
