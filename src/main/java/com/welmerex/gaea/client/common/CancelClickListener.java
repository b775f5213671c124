package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.TransferProgress;

/**
 * The cancel button of a row of the download list: the download is dropped from the list, which
 * then shows the rest.
 */
class CancelClickListener implements View.OnClickListener {
	final DownloadAdapter adapter;
	final TextView cancelView;
	final TransferProgress progress;

	CancelClickListener(DownloadAdapter adapter, TextView cancelView, TransferProgress progress) {
		this.adapter = adapter;
		this.cancelView = cancelView;
		this.progress = progress;
	}

	@Override
	public void onClick(View v) {
		// Disabled first, so a second tap before the list redraws cannot fail the same task again.
		cancelView.setEnabled(false);
		DownloadManager.getInstance().failTask(progress.index, adapter.context);
	}
}
