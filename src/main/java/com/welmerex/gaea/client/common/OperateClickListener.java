/*
 * On click, asks the registry, reached through the parent UninstallClickListener's adapter, to
 * uninstall that listener's app at its defaultVersion using the global AppContext.
 */
package com.welmerex.gaea.client.common;

import android.view.View;

import com.welmerex.gaea.client.base.AppContext;

class OperateClickListener implements View.OnClickListener {
	final UninstallClickListener parent;

	OperateClickListener(UninstallClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.adapter.appManager.uninstallApp(parent.info.appId, parent.info.defaultVersion,AppContext.context);
	}
}
