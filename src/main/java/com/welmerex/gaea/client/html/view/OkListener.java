/*
 * Any button index dismisses the AlertDialog given at construction; the DialogInterface passed to
 * onClick is not consulted.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * OK on HtmlView's load error dialog closes it.
 */
class OkListener implements DialogInterface.OnClickListener {

	final MyWebClient owner;
	final AlertDialog dialog;

	OkListener(MyWebClient owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.dismiss();
	}
}
