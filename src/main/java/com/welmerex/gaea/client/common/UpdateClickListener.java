package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.appmanager.SrvManager;

/**
 * Updates the app of a row to the version the server offers, by the changed files where the
 * server and the installed app allow it.
 */
class UpdateClickListener implements View.OnClickListener {
	final AppManageAdapter adapter;
	final AppInfo info;

	UpdateClickListener(AppManageAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// true allows the changed-files update; SetupClickListener passes false for a whole
		// package.
		SrvManager.requestUpdate(info.appId, info.serverVersion, true);
	}
}
