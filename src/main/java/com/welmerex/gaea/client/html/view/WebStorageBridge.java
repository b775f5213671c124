package com.welmerex.gaea.client.html.view;

/**
 * Forwards script storage calls to the page owning the view; each call looks up the page again, so
 * it follows whichever page the view holds at that moment.
 */
class WebStorageBridge {
	final ExmobiWebView view;

	WebStorageBridge(ExmobiWebView webView2) {
		this.view = webView2;
	}

	public String get(String key) {
		return view.getPage().getPageVariable(key);
	}

	public String getArray(String key) {
		return view.getPage().buildCallbackArgs(key);
	}

	public boolean remove(String key) {
		return view.getPage().removePageVariable(key);
	}

	public boolean removeArray(String key) {
		return view.getPage().removeCallbackArgs(key);
	}

	public boolean set(String key, String value) {
		return view.getPage().setPageVariable2(key, value);
	}

	public boolean setArray(String key, String[] values) {
		return view.getPage().setCallbackArgs(key, values);
	}
}
