package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The install button of a fetched app: its package goes to Android's package installer; the
 * install comes back through AppInstallBroadCastReceiver.
 */
class InstallAppClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppInfo app;

	InstallAppClickListener(LocalAppAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
		receiver.targetPackage = ViewUtils.resolvePackage(v.getContext(), app.packageName);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Updates count as installs too.
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// These broadcasts carry a package: URI; without this scheme the filter matches none.
		filter.addDataScheme("package");
		try {
			// On the application context so the receiver outlives this screen; a new one is
			// registered at each tap.
			v.getContext().getApplicationContext().registerReceiver(receiver, filter);
		} catch (RuntimeException e) {
			// the receiver in the manifest still hears of it
		}
		// The install starts whether or not the registration worked.
		NativeAppManager.installApp(app.appId);
	}
}
