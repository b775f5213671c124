package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.js.JSUtil;

/**
 * Hears from Android that a package was removed (not replaced), after an uninstall: the market
 * looks at its apps again and, for a script's uninstallApk, the script's callback is called with
 * the package. One registered for a single uninstall (a package, or a script listening)
 * unregisters itself after it; the one in the manifest hears every removal.
 */
public class AppUninstallBroadCastReceiver extends BroadcastReceiver {

	// registered for a script's uninstallApk
	public boolean listening;
	// the package the uninstall waits for; null or "" for any
	public String packageName;

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
		// A removal that is part of an update carries EXTRA_REPLACING and is skipped, so the
		// receiver stays registered for the real uninstall.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
				|| (packageName != null && packageName.length() > 0 && !packageName.equals(pkg))) {
			return;
		}
		// The market refreshes before the script's callback is called.
		NativeAppManager.getInstance().refresh();
		if (listening) {
			JSUtil.ApkSuccessCallBack(pkg);
		}
		// Only a receiver registered for one uninstall unregisters; the manifest's one has neither
		// set.
		if (listening || (packageName != null && packageName.length() > 0)) {
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				// not registered by the code (the manifest's)
			}
		}
	}
}
