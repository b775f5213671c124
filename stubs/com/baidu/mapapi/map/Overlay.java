package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay, which no package registry serves: something
 * BaiduMap.addOverlay put on the map, until remove() or BaiduMap.clear() takes it off.
 */
public class Overlay {

	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
