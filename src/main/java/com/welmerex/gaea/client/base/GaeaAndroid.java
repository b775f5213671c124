package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.selrelio.locus.DrawPatternActivity;
import com.welmerex.gaea.client.R;

/**
 * The activity pages are shown in. Its content is the screen layout the view manager puts the
 * page views into; its results, keys and configuration changes go to ActivityResultHandler.
 */
public class GaeaAndroid extends Activity {

	/** The file chooser of a web page, waiting for the result of request 1000009. */
	public static ValueCallback uploadCallback;

	private ActivityResultHandler handler;

	/**
	 * Starts the engine of the client by itself, in the current context: the settings are those of
	 * data/sys/setting.xml, read again. Done at start, and again after the VPN settings change.
	 */
	public static void initialize() {
		AppContext.init(AppContext.getContext(), null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_main);
		handler = new ActivityResultHandler(this);
		handler.onCreate();
	}

	/** The handler of this host's activity results, for a script that waits for one. */
	public ActivityResultHandler getResultHandler() {
		return handler;
	}

	/** Back in front (from the home screen, another app): the pattern lock, when one is saved. */
	@Override
	protected void onRestart() {
		super.onRestart();
		DrawPatternActivity.launch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		deliverResult(handler, requestCode, resultCode, data);
	}

	/**
	 * Hands a result of a page host (this one or a map host) on: a web page's file chooser
	 * (request 1000009), else the page's handlers.
	 */
	public static void deliverResult(ActivityResultHandler handler, int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000009) {
			// the chooser is told of a cancel too (null), or it would wait for good
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
				uploadCallback = null;
			}
		} else if (resultCode == RESULT_OK) {
			// the handlers read the returned data, which a cancelled request does not bring
			handler.onActivityResult2(requestCode, resultCode, data);
		}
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
