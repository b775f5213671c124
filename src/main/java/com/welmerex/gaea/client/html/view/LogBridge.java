package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * The "Log" object of HtmlView's web page: the page's script writes to the system log with it,
 * at the levels of android.util.Log.
 */
class LogBridge {

	final HtmlView owner;

	LogBridge(HtmlView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void d(String tag, String msg) {
		// String.valueOf turns a null message from the script into "null" instead of passing null
		// to Log.
		Log.d(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
