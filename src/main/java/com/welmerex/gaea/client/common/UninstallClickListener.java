/*
 * Handles a row's uninstall button by showing a question-style ConfirmDialog whose prompt is the
 * localized uninstall text, the app's name and a question mark; nothing is removed here, as the
 * action waits for the dialog's confirm handler.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

/**
 * Asks whether the app of a row is to be removed; OperateClickListener does it.
 */
class UninstallClickListener implements View.OnClickListener {
	final AppManageAdapter adapter;
	final AppInfo info;

	UninstallClickListener(AppManageAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Context ctx = adapter.inflater.getContext();
		ConfirmDialog dialog = new ConfirmDialog(ctx, DialogType.ALERT_ASK,
				ResourceUtil.getString("exmobi_desktopappmanageadapter_uninstall", ctx) + " " + info.name + "?",
				ResourceUtil.getString("exmobi_res_msg_ask", ctx), AppConfig.getInstance().dialogTheme);
		dialog.show();
		// The confirm handler is built from this listener, and through it reaches the adapter and
		// the row's AppInfo.
		dialog.setConfirmListener(new OperateClickListener(this));
	}
}
