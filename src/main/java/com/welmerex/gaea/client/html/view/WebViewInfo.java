package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/**
 * The web view an element asks the screen to place over it (PageState.webInfo), and what it shows.
 */
public class WebViewInfo {

	public WebView webView;
	/**
	 * The address the web view loads; isLocalFile tells whether it is a file on the device.
	 */
	public String fullUrl;
	public boolean isLocalFile;
	// the id the element gave the web view
	public int viewId;
}
