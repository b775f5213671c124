package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.selrelio.locus.DrawPatternActivity;

/**
 * What the activities pages are shown in (GaeaAndroid, and the map hosts GMapActivity and
 * GaodeMapActivity) share: in front, each is the activity the engine reports to (ClientActivity);
 * its results, keys and configuration changes go to its ActivityResultHandler, which it makes in
 * onCreate; back in front, it shows the pattern lock.
 */
public abstract class PageHostActivity extends ClientActivity {

	/** The file chooser of a web page, waiting for the result of request 1000009. */
	public static ValueCallback uploadCallback;

	/**
	 * Set by each subclass's onCreate; the key, result and configuration callbacks below use it
	 * unchecked.
	 */
	protected ActivityResultHandler handler;

	/** The handler of this host's activity results, for a script that waits for one. */
	public ActivityResultHandler getResultHandler() {
		return handler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		deliverResult(handler, requestCode, resultCode, data);
	}

	/**
	 * Hands a result of a page host on: a web page's file chooser (request 1000009), else the
	 * page's handlers.
	 */
	public static void deliverResult(ActivityResultHandler handler, int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000009) {
			// the chooser is told of a cancel too (null), or it would wait for good
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
				// Cleared after one answer, so a later result with this code finds no chooser and
				// is dropped.
				uploadCallback = null;
			}
		} else if (resultCode == RESULT_OK) {
			// the handlers read the returned data, which a cancelled request does not bring
			handler.onActivityResult2(requestCode, resultCode, data);
		}
	}

	/**
	 * Back in front (from the home screen, another app): the pattern lock, when one is saved. A
	 * script that sent the user to the gallery or the location settings has set sStarted, which
	 * skips the lock this once.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is used up here, so the next return from the background shows the lock again.
		if (DrawPatternActivity.sStarted)
			DrawPatternActivity.sStarted = false;
		else
			DrawPatternActivity.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page's handler sees a key first; only the keys it leaves go to the platform.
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
