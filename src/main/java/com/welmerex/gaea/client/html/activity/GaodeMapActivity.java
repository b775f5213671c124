package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.PageHostActivity;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The activity a page with an AMap (Gaode) map is shown in: like GaeaAndroid, with a map view the
 * page's screen holds beneath the page. It opens the current page of the window; results, keys
 * and configuration changes go to ActivityResultHandler.
 */
public class GaodeMapActivity extends PageHostActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_main);
		handler = new ActivityResultHandler(this);
		mapView = new MapView(this);
		// The AMap view gets onCreate with the saved state before the page is opened on it;
		// onSaveInstanceState below pairs with it.
		mapView.onCreate(savedInstanceState);
		HtmlPage page = ViewUtils.getCurrentPage();
		handler.openAmapPage(mapView, page);
		// Scripts start as in GMapActivity; no map elements are bound here.
		GMapActivity.startScripts(page, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
