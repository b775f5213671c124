package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.JSUtil;

/**
 * Hears from Android that a package was added or replaced, after an install through the package
 * installer: the market looks at its apps again and, for a script's installApk, the script's
 * callback is called with the package. One registered for a single install (a target package, or
 * a script listening) unregisters itself after it; the one in the manifest hears every install.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver {

	// the package the install waits for; null or "" for any
	public String targetPackage;
	// registered for a script's installApk
	public boolean listening;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data is a package: URI whose scheme-specific part is the package name. Without data,
		// pkg is empty and only passes when there is no target.
		String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
		if (targetPackage != null && targetPackage.length() > 0 && !targetPackage.equals(pkg)) {
			return;
		}
		// The market refreshes for every matching install, listening or not.
		NativeAppManager.getInstance().refresh();
		if (listening) {
			JSUtil.ApkSuccessCallBack(pkg);
		}
		// Only a receiver registered for one install unregisters. The manifest's one has neither
		// set and keeps hearing.
		if (listening || (targetPackage != null && targetPackage.length() > 0)) {
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				// not registered by the code (the manifest's)
			}
		}
	}
}
