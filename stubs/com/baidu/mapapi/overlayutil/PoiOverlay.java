package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PoiOverlay, which no package registry serves: shows the places
 * of a POI search answer as markers.
 */
public class PoiOverlay extends OverlayManager {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PoiOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(PoiResult result) {
		points.clear();
		if (result != null && result.getAllPoi() != null) {
			for (PoiInfo poi : result.getAllPoi()) {
				if (poi.location != null) {
					points.add(poi.location);
				}
			}
		}
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		for (int i = 0; i < points.size(); i++) {
			options.add(new MarkerOptions().position(points.get(i)).zIndex(i));
		}
		return options;
	}

	@Override
	List<LatLng> getPoints() {
		return points;
	}
}
