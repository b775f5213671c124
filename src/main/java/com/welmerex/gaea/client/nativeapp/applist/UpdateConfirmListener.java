package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.appmanager.SrvManager;

class UpdateConfirmListener implements View.OnClickListener {
    final UpdateAppClickListener owner;

    UpdateConfirmListener(UpdateAppClickListener updateAppClickListener) {
        this.owner = updateAppClickListener;
    }

    public void onClick(View v) {
        if (owner.app != null) {
            SrvManager.requestUpdate(owner.app.appId,owner.app.version,owner.app.updateUrl);
        }
    }
}
