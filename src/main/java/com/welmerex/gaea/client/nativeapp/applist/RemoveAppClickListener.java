package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;

/**
 * The remove button of an installed app: Android's uninstaller is asked to remove its package;
 * the removal comes back through AppUninstallBroadCastReceiver.
 */
class RemoveAppClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppInfo app;

	RemoveAppClickListener(LocalAppAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		// ACTION_DELETE names the package to remove through a package: URI.
		Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
		try {
			// Throws when no activity takes the intent; then no receiver is registered.
			adapter.context.startActivity(uninstall);
			AppUninstallBroadCastReceiver receiver = new AppUninstallBroadCastReceiver();
			receiver.packageName = app.packageName;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			// On the application context so the receiver outlives this screen; a new one is
			// registered at each tap.
			adapter.context.getApplicationContext().registerReceiver(receiver, filter);
		} catch (RuntimeException e) {
			// no uninstaller on the device
		}
	}
}
