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
		return view.getPage().getStorageItem(key);
	}

	public String getArray(String key) {
		return view.getPage().getStorageArray(key);
	}

	public boolean remove(String key) {
		return view.getPage().removeStorageItem(key);
	}

	public boolean removeArray(String key) {
		return view.getPage().removeStorageArray(key);
	}

	public boolean set(String key, String value) {
		return view.getPage().setStorageItem(key, value);
	}

	public boolean setArray(String key, String[] values) {
		return view.getPage().setStorageArray(key, values);
	}
}
