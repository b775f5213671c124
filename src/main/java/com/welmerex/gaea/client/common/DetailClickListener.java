/*
 * On click, asks the registry, reached through the parent SyncClickListener's adapter, to sync
 * that listener's app at its defaultVersion using the global AppContext.
 */
package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.base.AppContext;

class DetailClickListener implements View.OnClickListener {
	final SyncClickListener parent;

	DetailClickListener(SyncClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		this.parent.adapter.appManager.syncApp(this.parent.info.appId, this.parent.info.defaultVersion,AppContext.context);
	}
}
