package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection, which no package registry serves: turns points of
 * the map into pixels of the map view and back, on the spherical Mercator plane of the current
 * map status (256 pixels span the world at zoom 0).
 */
public class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		double size = worldSize(status.zoom);
		double x = toWorldX(point.longitude, size) - toWorldX(status.target.longitude, size) + width / 2.0;
		double y = toWorldY(point.latitude, size) - toWorldY(status.target.latitude, size) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize(status.zoom);
		double x = toWorldX(status.target.longitude, size) + point.x - width / 2.0;
		double y = toWorldY(status.target.latitude, size) + point.y - height / 2.0;
		double n = Math.PI * (1 - 2 * y / size);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
	}

	/** How many pixels a length in metres spans at the given latitude. */
	float metersToPixels(double meters, double latitude) {
		double metersPerPixel = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))
				/ worldSize(status.zoom);
		return (float) (meters / metersPerPixel);
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double toWorldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	static double toWorldY(double latitude, double size) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}
}
