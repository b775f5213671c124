package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions, which no package registry serves: what an
 * overlay looks like (a marker, a polyline or a polygon). BaiduMap.addOverlay puts one on the map,
 * and the map view draws it plainly.
 */
public abstract class OverlayOptions {

	OverlayOptions() {
	}

	/** The overlay these options put on map. */
	Overlay newOverlay(BaiduMap map) {
		return new Overlay(map, this);
	}

	abstract void draw(Canvas canvas, Projection projection, Context context, Paint paint);
}
