/*
 * Opens the system uninstall screen for an app through an ACTION_DELETE intent with a package:
 * URI. It then registers an AppUninstallBroadCastReceiver for package-removed broadcasts, carrying
 * that app's package name.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;

class UninstallClickListener implements View.OnClickListener {
    final NativeAppPage owner;
    final AppInfo app;

    UninstallClickListener(NativeAppPage nativeAppPage, AppInfo tempApp) {
        this.owner = nativeAppPage;
        this.app = tempApp;
    }

    @Override
    public void onClick(View view) {
        Uri packageURI = Uri.parse("package:" + app.packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // If startActivity throws, the receiver is never registered; any exception in this block
        // is swallowed.
        try {
            owner.context.startActivity(uninstallIntent);

            AppUninstallBroadCastReceiver appUninstallReceiver = new AppUninstallBroadCastReceiver();
            appUninstallReceiver.packageName = app.packageName;
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            // Package-removed broadcasts carry a package: URI, so the filter needs this scheme to
            // match them.
            intentFilter.addDataScheme("package");
            owner.context.registerReceiver(appUninstallReceiver, intentFilter);
        } catch (Exception e) {

        }
    }
    
}
