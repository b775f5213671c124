package com.welmerex.gaea.client.common;

import android.database.DataSetObserver;

/**
 * Redraws the app list when the app registry changes.
 */
class AppViewListener extends DataSetObserver {
	final AppViewAdapter adapter;

	AppViewListener(AppViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		// Called from AppRegistry.release whenever the registry's list has changed.
		adapter.notifyDataSetChanged();
	}
}
