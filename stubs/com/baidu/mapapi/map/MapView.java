package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView, which no package registry serves: a plain Android view
 * in the place the map would fill. It draws no map. Only the members the client calls are here;
 * the activity that holds it passes on its lifecycle, as the SDK asks.
 */
public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
