package com.welmerex.gaea.client.util.geo;

/**
 * A geographic point in millionths of a degree (micro-degrees): 39.9 degrees is 39900000.
 */
public class GeoPoint {

	public final int latitudeE6;
	public final int longitudeE6;

	/**
	 * Values are kept as given, with no rounding or range check.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
