package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay helper base, which no package registry serves: a group
 * of overlays showing a search answer, put on the map and taken off together, and the map zoomed to
 * show all of them. It is the map's marker click listener while it is shown; a tap on its markers
 * does nothing more.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap map;
	private final List<Overlay> shown = new ArrayList<Overlay>();

	protected OverlayManager(BaiduMap map) {
		this.map = map;
	}

	/** The overlays of the answer. */
	abstract List<OverlayOptions> getOverlayOptions();

	/** The points of the answer, which zoomToSpan shows. */
	abstract List<LatLng> getPoints();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			shown.add(map.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : shown) {
			overlay.remove();
		}
		shown.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : getPoints()) {
			builder.include(point);
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
