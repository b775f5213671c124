package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

/** Takes the taps on an open action menu between its buttons, so that the row does not close it. */
class OperateClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;

	OperateClickListener(LocalAppAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Doing nothing is the job: the tap stops here instead of reaching the row.
	 */
	public void onClick(View v) {
	}
}
