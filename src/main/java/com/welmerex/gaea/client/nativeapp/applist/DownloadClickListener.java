/*
 * Shows a yes/no dialog and, only when the user confirms, asks the manager to delete the app's
 * package, naming it by id and version.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;

/**
 * The delete button of a fetched app that is not installed: after the user confirms, its
 * downloaded package is removed.
 */
class DownloadClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppInfo app;

	DownloadClickListener(LocalAppAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		ConfirmDialog dialog = new ConfirmDialog(adapter.context, DialogType.ALERT_ASK,
				ResourceUtil.getString("exmobi_nativeshare_deleteapp", adapter.context),
				ResourceUtil.getString("exmobi_res_msg_ask", adapter.context),
				AppConfig.getInstance().dialogTheme);
		dialog.show();
		// Setting the listener just after show() still comes before any tap, because taps are
		// handled on the main thread only after this onClick returns.
		dialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View button) {
				NativeAppManager.getInstance().deleteApp(app.appId, app.version, adapter.context);
			}
		});
	}
}
