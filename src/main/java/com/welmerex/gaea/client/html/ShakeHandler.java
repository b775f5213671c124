package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs a page's shake script on the main thread when its PageSensorListener reports a shake: the
 * phone vibrates briefly, the script function HtmlPage.sensorType names is called, and the next
 * shake may be reported.
 */
class ShakeHandler extends Handler {

	private final HtmlPage page;

	ShakeHandler(HtmlPage page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (page.vibrator != null) {
				// A fixed 200 ms buzz; a page without a vibrator skips it.
				page.vibrator.vibrate(200L);
			}
			if (page.scriptEngine != null && page.sensorType != null && page.sensorType.length() > 0) {
				page.scriptEngine.callJSFunction(page.sensorType);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onshake(): " + e.getMessage());
		}
		// Cleared outside the try, so a failing script or vibrate still lets the next shake
		// through.
		page.sensorActive = false;
	}
}
