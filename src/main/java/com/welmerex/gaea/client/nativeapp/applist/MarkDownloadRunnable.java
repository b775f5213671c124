/*
 * Counterpart of AppDownloadRunnable for a NativeAppPage: when run, it starts a DownloadTask for
 * the app's iconUrl that reports to the page's iconLoader.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.net.DownloadTask;

class  MarkDownloadRunnable implements Runnable{

    final NativeAppPage owner;
    final AppInfo app;
    

    MarkDownloadRunnable(NativeAppPage nativeAppPage, AppInfo tempApp) {
        owner = nativeAppPage;
        app = tempApp;
    }

    public void run() {
        DownloadTask downloadTask = new DownloadTask(app.iconUrl, owner.iconLoader);
        downloadTask.start();
    }
}
