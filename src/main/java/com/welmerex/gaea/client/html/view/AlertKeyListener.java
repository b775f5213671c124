package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

/**
 * Keys on the web page's alert: Back confirms the JS result and lets the dialog close; every
 * other key is eaten.
 */
class AlertKeyListener implements DialogInterface.OnKeyListener {

	final AlertChromeClient owner;
	final JsResult result;

	AlertKeyListener(AlertChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back confirms the result, as OK does, rather than cancelling it.
			result.confirm();
			// Returning false lets the dialog act on Back and close. Returning true below swallows
			// other keys and keeps the alert open.
			return false;
		}
		return true;
	}
}
