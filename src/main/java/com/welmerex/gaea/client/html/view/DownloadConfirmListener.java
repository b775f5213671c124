package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.CommandMessage;

/**
 * Confirm button of the "download again?" question a form asks when the file it downloads is
 * already there: sends the download to the network module.
 */
class DownloadConfirmListener implements View.OnClickListener {

	final FormView form;
	final CommandMessage download;

	DownloadConfirmListener(FormView form, CommandMessage download) {
		this.form = form;
		this.download = download;
	}

	public void onClick(View v) {
		// Sends the download prepared when the question was asked; nothing is sent unless confirm
		// is tapped.
		CoreManager.getInstance().sendMessage(3, download, AppContext.activity);
	}
}
