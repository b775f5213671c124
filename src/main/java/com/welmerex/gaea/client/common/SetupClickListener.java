package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.appmanager.SrvManager;

/**
 * Installs the app of a row: its whole package in the version the server offers.
 */
class SetupClickListener implements View.OnClickListener {
	final AppManageAdapter adapter;
	final AppInfo info;

	SetupClickListener(AppManageAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// false asks for the whole package; UpdateClickListener passes true for changed files
		// only.
		SrvManager.requestUpdate(info.appId, info.serverVersion, false);
	}
}
