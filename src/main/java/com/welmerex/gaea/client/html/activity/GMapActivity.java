package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.PageHostActivity;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The activity a page with a Baidu map is shown in (a page whose activityClass a map element set):
 * like GaeaAndroid, with a map view the page's screen holds beneath the page. It opens the current
 * page of the window and gives its map elements the map view; results, keys and configuration
 * changes go to ActivityResultHandler.
 */
public class GMapActivity extends PageHostActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_main);
		// The handler must exist before the page is opened on it, and results and keys go to it.
		handler = new ActivityResultHandler(this);
		mapView = new MapView(this);
		HtmlPage page = ViewUtils.getCurrentPage();
		// The page is opened on the map view before its map elements are bound and its scripts are
		// posted.
		handler.openBaiduPage(mapView, page);
		bindMapElements(page);
		startScripts(page, this);
	}

	/**
	 * Runs the page's scripts and shows it (its onload) here, in the map activity, once its maps
	 * are bound: a page with a map loads them only there (HtmlPage.load), unless it was opened
	 * while a map activity was in front. They run after the maps' first draw, so that what the
	 * onload script sets (zoom, centre, marks) is not undone by it.
	 */
	static void startScripts(final HtmlPage page, final Activity activity) {
		// No current page: nothing to load or show.
		if (page == null) {
			return;
		}
		// Posted, so it runs after onCreate returns, on the handler's thread.
		ViewUtils.handler.post(new Runnable() {
			public void run() {
				// Scripts load only once; a page opened while a map activity was in front already
				// has its engine, so only onShown runs.
				if (page.scriptEngine == null) {
					page.loadScripts(activity);
				}
				page.onShown();
			}
		});
	}

	/** Hands the page's map elements this activity's map view, and makes their info windows. */
	private void bindMapElements(HtmlPage page) {
		if (page == null) {
			return;
		}
		for (Object element : page.getMapElements()) {
			// Entries that are not Baidu map elements are skipped.
			if (element instanceof BaiduMapElement) {
				((BaiduMapElement) element).bindMap(mapView, mapView.getMap());
				((BaiduMapElement) element).initPopupView(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map view pauses and is destroyed before the activity does, the reverse of onResume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
