package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap 2D map SDK's MapView, which no package registry serves: a plain Android
 * view in the place the map would fill. It draws no map. Only the members the client calls are
 * here; the activity that holds it passes on its lifecycle, as the SDK asks.
 */
public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}

	/**
	 * These are empty here; the SDK's MapView creates and releases its map through them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
