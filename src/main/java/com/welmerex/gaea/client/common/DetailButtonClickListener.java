package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.html.activity.AppViewActivity;

/**
 * The detail button of a row opens the app's detail screen.
 */
class DetailButtonClickListener implements View.OnClickListener {
	final AppManageAdapter adapter;
	final AppInfo info;

	DetailButtonClickListener(AppManageAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// The context comes from the adapter's inflater; the listener keeps no Context of its own.
		AppViewActivity.show(adapter.inflater.getContext(), info.appId);
	}
}
