/*
 * Puts a map view on a screen view at the stored position. The first run adds it to the screen,
 * and each run then moves it there and shows it unless the screen keeps the map hidden.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.MapView;

class ShowBaiduMapTask implements Runnable {
    final ScreenView view;
    final MapView mapView;
    final android.widget.AbsoluteLayout.LayoutParams params;

    ShowBaiduMapTask(ScreenView view,
            android.widget.AbsoluteLayout.LayoutParams params, MapView mapView) {
        this.view = view;
        this.params = params;
        this.mapView = mapView;
    }

    public void run() {
        android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(
                params.width, params.height, params.x, params.y);
        // dirty marks the map as already added, so later runs only move and show it rather than
        // adding it again.
        if (view.dirty != true) {
            view.dirty = true;
            view.addView(mapView, layoutParams);
        }
        if (view.gmapViewHidden != true) {
            mapView.setLayoutParams(layoutParams);
            mapView.setVisibility(View.VISIBLE);
        }
    }
}
