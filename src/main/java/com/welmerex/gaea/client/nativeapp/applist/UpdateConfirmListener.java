package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.NativeAppManager;

/**
 * Confirm button of the "update this app?" question: the newer package the market offers (the
 * app's updateUrl) is fetched and handed to the package installer.
 */
class UpdateConfirmListener implements View.OnClickListener {
    final UpdateAppClickListener owner;

    UpdateConfirmListener(UpdateAppClickListener updateAppClickListener) {
        this.owner = updateAppClickListener;
    }

    /**
     * Calls the same installApp(appId) as InstallClickListener, but registers no package receiver.
     * A null app does nothing.
     */
    public void onClick(View v) {
        if (owner.app != null) {
            NativeAppManager.installApp(owner.app.appId);
        }
    }
}
