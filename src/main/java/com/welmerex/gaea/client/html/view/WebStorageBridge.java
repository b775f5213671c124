/*
 * Exposes storage calls to page JavaScript through @JavascriptInterface methods. Each one forwards
 * to the view's current page: get, set and remove work on page variables, and the Array forms work
 * on callback argument lists. getArray returns a single String built by the page, not an array.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
class WebStorageBridge {
	final ExmobiWebView view;

	WebStorageBridge(ExmobiWebView webView2) {
		this.view = webView2;
	}

	@JavascriptInterface
	public String get(String key) {
		return view.getPage().getPageVariable(key);
	}

	@JavascriptInterface
	public String getArray(String key) {
		return view.getPage().buildCallbackArgs(key);
	}

	@JavascriptInterface
	public boolean remove(String key) {
		return view.getPage().removePageVariable(key);
	}

	@JavascriptInterface
	public boolean removeArray(String key) {
		return view.getPage().removeCallbackArgs(key);
	}

	@JavascriptInterface
	public boolean set(String key, String value) {
		return view.getPage().setPageVariable2(key, value);
	}

	@JavascriptInterface
	public boolean setArray(String key, String[] values) {
		return view.getPage().setCallbackArgs(key, values);
	}
}
