/*
 * Runnable that, when run, starts a DownloadTask for one app's iconUrl, which reports to the
 * owning AppListPage's iconLoader.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.net.DownloadTask;

class  AppDownloadRunnable implements Runnable{

    final AppListPage owner;
    final AppInfo app;

    AppDownloadRunnable(AppListPage appListPage, AppInfo tempApp) {
        owner = appListPage;
        app = tempApp;
    }

    public void run() {
        DownloadTask downloadTask = new DownloadTask(app.iconUrl, owner.iconLoader);
        downloadTask.start();
    }
  
}
