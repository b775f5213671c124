package com.welmerex.gaea.client.html.view;

class UrlLoader implements Runnable {
	final ExmobiWebView view;
	final String url;

	UrlLoader(ExmobiWebView webView2, String str) {
		this.view = webView2;
		this.url = str;
	}

	@Override
	public void run() {
		if (this.view.isLocalFile) {
			this.view.webView.loadUrl("file://" + this.url);
		} else {
			this.view.webView.loadUrl(this.url);
		}
	}
}
