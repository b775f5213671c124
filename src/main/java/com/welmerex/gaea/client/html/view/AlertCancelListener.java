package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancelling the web page's alert cancels the JS result, which lets the page's script go on.
 */
class AlertCancelListener implements DialogInterface.OnCancelListener {

	final AlertChromeClient owner;
	final JsResult result;

	AlertCancelListener(AlertChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling answers the alert, so WebView stops waiting and the page's script continues.
		result.cancel();
	}
}
