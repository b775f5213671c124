package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.app.AppInfo;

/**
 * A tap on a row of the app management list opens its panel of actions, with the buttons the
 * app's status allows, or closes it again.
 */
class AppItemClickListener implements View.OnClickListener {
	final AppManageAdapter adapter;
	final AppManageHolder holder;
	final AppInfo info;

	AppItemClickListener(AppManageAdapter adapter, AppManageHolder holder, AppInfo info) {
		this.adapter = adapter;
		this.holder = holder;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (holder.operateLayout.getVisibility() == View.VISIBLE) {
			holder.operateLayout.setVisibility(View.GONE);
		} else {
			// The buttons are set from the app's status each time, before the panel shows, so a
			// status change since the last opening is reflected.
			adapter.setStatusViews(holder, info);
			holder.operateLayout.setVisibility(View.VISIBLE);
		}
	}
}
