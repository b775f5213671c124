/*
 * ActivityListener tied to a LocalAppAdapter whose progress, completion and start callbacks all do
 * nothing.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.html.activity.ActivityListener;

class LocalAppPageListener implements ActivityListener {
    final LocalAppAdapter adapter;

    LocalAppPageListener(LocalAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgress(TransferProgress r) {
    }

    @Override
    public void onComplete(TransferProgress r) {
    }

    @Override
    public void onStart() {
    }
}
