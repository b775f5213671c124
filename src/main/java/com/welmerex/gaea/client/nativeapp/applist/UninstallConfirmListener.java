/*
 * Confirm button of the delete prompt from DeleteAppClickListener. It deletes that listener's app
 * through NativeAppManager by id and version, using the page's context, and does nothing when the
 * app is null.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.NativeAppManager;

class UninstallConfirmListener implements View.OnClickListener {
    final DeleteAppClickListener owner;

    UninstallConfirmListener(DeleteAppClickListener deleteAppClickListener) {
        this.owner = deleteAppClickListener;
    }

    public void onClick(View v) {
        if (owner.app != null) {
            NativeAppManager.getInstance().deleteApp(owner.app.appId, owner.app.version,
                    owner.owner.context);
        }
    }
}
