package com.welmerex.gaea.client.common;

import android.database.DataSetObserver;

/**
 * Redraws the app management list when the app registry changes.
 */
class AppManageListener extends DataSetObserver {
	final AppManageAdapter adapter;

	AppManageListener(AppManageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		// Runs on each AppRegistry.release; the adapter then reads the rebuilt list again.
		adapter.notifyDataSetChanged();
	}
}
