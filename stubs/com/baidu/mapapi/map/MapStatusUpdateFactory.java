package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory, which no package registry serves: the
 * changes the client makes to a map status.
 */
public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	/** Centres the map on target, keeping the zoom. */
	public static MapStatusUpdate newLatLng(final LatLng target) {
		return new MapStatusUpdate() {
			MapStatus applyTo(MapStatus current, int width, int height) {
				return new MapStatus(target, current.zoom);
			}
		};
	}

	/** Zooms to level, keeping the centre. */
	public static MapStatusUpdate zoomTo(final float level) {
		return new MapStatusUpdate() {
			MapStatus applyTo(MapStatus current, int width, int height) {
				return new MapStatus(current.target, level);
			}
		};
	}

	/** Centres the map on target at level. */
	public static MapStatusUpdate newLatLngZoom(final LatLng target, final float level) {
		return new MapStatusUpdate() {
			MapStatus applyTo(MapStatus current, int width, int height) {
				return new MapStatus(target, level);
			}
		};
	}

	/**
	 * Centres the map on the box and zooms as far in as the whole box still fits the view; the zoom
	 * stays while the view has no size yet.
	 */
	public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
		return new MapStatusUpdate() {
			MapStatus applyTo(MapStatus current, int width, int height) {
				float zoom = current.zoom;
				double base = Projection.worldSize(0);
				double dx = Projection.toWorldX(bounds.northeast.longitude, base)
						- Projection.toWorldX(bounds.southwest.longitude, base);
				double dy = Projection.toWorldY(bounds.southwest.latitude, base)
						- Projection.toWorldY(bounds.northeast.latitude, base);
				if (width > 0 && height > 0) {
					double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE,
							dy > 0 ? height / dy : Double.MAX_VALUE);
					zoom = scale == Double.MAX_VALUE ? MapStatus.MAX_ZOOM
							: (float) Math.floor(Math.log(scale) / Math.log(2));
				}
				return new MapStatus(bounds.getCenter(), zoom);
			}
		};
	}
}
