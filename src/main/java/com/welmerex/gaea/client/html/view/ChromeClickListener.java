/*
 * Confirms the JavaScript alert when its dialog's button is pressed, letting the page's blocked
 * alert call return.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ChromeClickListener implements DialogInterface.OnClickListener {
	
	ChromeClickListener(HtmlChromeClient owner, JsResult result){
		this.owner = owner;
		this.result = result;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
		
	}

	final HtmlChromeClient owner;
	final JsResult result;
}
