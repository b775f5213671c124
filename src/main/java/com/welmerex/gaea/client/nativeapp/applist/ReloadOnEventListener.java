/*
 * ActivityListener that ignores start and progress events and calls the owning NativeAppPage's
 * refresh() each time a transfer completes.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.html.activity.ActivityListener;

 class ReloadOnEventListener implements ActivityListener {
    final NativeAppPage owner;

    ReloadOnEventListener(NativeAppPage nativeAppPage) {
        owner = nativeAppPage;
    }

    @Override
    public void onProgress(TransferProgress r) {
    }

    @Override
    public void onComplete(TransferProgress r) {
        owner.refresh();
    }

    @Override
    public void onStart() {
    }
}
