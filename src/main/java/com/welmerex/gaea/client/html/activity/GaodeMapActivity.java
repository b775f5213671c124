package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The activity a page with an AMap (Gaode) map is shown in: like GaeaAndroid, with a map view the
 * page's screen holds beneath the page. It opens the current page of the window; results, keys
 * and configuration changes go to ActivityResultHandler.
 */
public class GaodeMapActivity extends Activity {

	private ActivityResultHandler handler;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_main);
		handler = new ActivityResultHandler(this);
		mapView = new MapView(this);
		mapView.onCreate(savedInstanceState);
		HtmlPage page = ViewUtils.getCurrentPage();
		handler.openAmapPage(mapView, page);
		GMapActivity.startScripts(page, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		AppContext.setActivity(this);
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
		AppContext.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GaeaAndroid.deliverResult(handler, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handler.handleKeyPress(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// handled when pressed; the platform would finish the activity on the release of back
		if (handler.isSystemKey(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handler.onConfigurationChanged(newConfig);
	}
}
