/*
 * Key listener for the JavaScript alert dialog that confirms the alert when the back key is
 * pressed.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class ChromeKeyListener implements DialogInterface.OnKeyListener {
	
	ChromeKeyListener(HtmlChromeClient owner , JsResult result){
		this.owner = owner;
		this.result = result;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back confirms and returns false, so the dialog still gets its normal back handling;
		// every other key returns true and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			result.confirm();
			ret = false;
		}
		return ret;
	}
	
	final HtmlChromeClient owner;
	final JsResult result;
}
