package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, which no package registry serves. Between
 * start() and stop() it takes fixes from Android's own LocationManager (every enabled provider; the
 * last known fix first) and hands each, converted from GPS coordinates to the map's, to its
 * listeners on the main thread. Without the location permission it gives no fix.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationManager manager;

	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (manager != null || context == null) {
			return;
		}
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		try {
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				// Asks each provider for a fix every 1000 ms at any distance; the SDK takes its
				// interval from the client's LocationClientOption.
				manager.requestLocationUpdates(provider, 1000, 0, fixes, Looper.getMainLooper());
			}
			if (last != null) {
				final Location first = last;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						deliver(first);
					}
				});
			}
		} catch (SecurityException e) {
			// no location permission: no fixes
		}
	}

	public void stop() {
		if (manager != null) {
			manager.removeUpdates(fixes);
			manager = null;
		}
	}

	private void deliver(Location location) {
		if (manager == null) {
			return;
		}
		LatLng converted = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
		BDLocation fix = new BDLocation(converted.latitude, converted.longitude, location.getAccuracy());
		// a listener may unregister itself or stop the client while it is called
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
