package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK on the web page's alert confirms the JS result, which lets the page's script go on.
 */
class AlertOkListener implements DialogInterface.OnClickListener {

	final AlertChromeClient owner;
	final JsResult result;

	AlertOkListener(AlertChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each alert needs one answer; confirming lets the page's waiting alert() call return.
		result.confirm();
	}
}
