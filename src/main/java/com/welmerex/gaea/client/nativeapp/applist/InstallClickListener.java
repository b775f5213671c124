/*
 * Starts installing an app. It first registers an AppInstallBroadCastReceiver for package-added
 * and package-replaced broadcasts, targeting the package name resolved through ViewUtils, then
 * calls NativeAppManager.installApp with the app id.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.ViewUtils;

class InstallClickListener implements View.OnClickListener {
    final NativeAppPage owner;
    final AppInfo app;

    InstallClickListener(NativeAppPage nativeAppPage, AppInfo tempApp) {
        owner = nativeAppPage;
        app = tempApp;
    }

    @Override
    public void onClick(View view) {
        AppInstallBroadCastReceiver appInstallBroadCastReceiver = new AppInstallBroadCastReceiver();
        appInstallBroadCastReceiver.targetPackage = ViewUtils
                .resolvePackage(view.getContext(), app.packageName);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // These broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // A failed registration is swallowed and the install still proceeds.
        try {
            view.getContext().registerReceiver(appInstallBroadCastReceiver, intentFilter);
        } catch (Exception e) {
        }
        // Called only after the receiver is registered, so a package broadcast that follows can
        // reach it.
        NativeAppManager.installApp(app.appId);
    }
}
