/*
 * Ends a JavaScript alert as cancelled when its dialog is cancelled, so the page's blocked call
 * can return.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ChromeCancelListener implements DialogInterface.OnCancelListener {

	ChromeCancelListener(HtmlChromeClient owner , JsResult result){
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}

	final HtmlChromeClient owner;
	final JsResult result;
}
