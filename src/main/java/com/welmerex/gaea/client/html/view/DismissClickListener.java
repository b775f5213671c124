/*
 * Dialog button listener that dismisses the alert dialog it was built with, whichever button is
 * pressed; the owning web client is only stored.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final AlertDialog alertDialog;

	final ExmobiWebView.MyWebClient owner;

	DismissClickListener(ExmobiWebView.MyWebClient client,
			AlertDialog alertDialog) {
		this.owner = client;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		alertDialog.dismiss();
	}
}
