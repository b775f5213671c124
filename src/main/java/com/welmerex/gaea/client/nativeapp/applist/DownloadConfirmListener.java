package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.NativeAppManager;

/**
 * Confirm button of the "download this app?" question: the app is fetched and installed, as the
 * install button does.
 */
class DownloadConfirmListener implements View.OnClickListener {
    final DownloadAppClickListener owner;

    DownloadConfirmListener(DownloadAppClickListener downloadAppClickListener) {
        this.owner = downloadAppClickListener;
    }

    public void onClick(View v) {
        // With no app the confirm does nothing.
        if (owner.app != null) {
            // By id only; the same call the install buttons make.
            NativeAppManager.installApp(owner.app.appId);
        }
    }
}
