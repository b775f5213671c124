/*
 * Starts a DownloadTask for the icon URL at index 2 of the category row at position, reporting to
 * the adapter's iconLoader; AppMarkAdapter posts it with a delay.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import com.welmerex.gaea.client.nativeapp.net.DownloadTask;

class IconLoadRunnable implements Runnable {
    final int position;
    final AppMarkAdapter adapter;

    IconLoadRunnable(AppMarkAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void run() {
        // The list entry is read when the task runs, not when it was posted.
        new DownloadTask(((String[]) this.adapter.apps.get(position))[2], adapter.iconLoader).start();
    }
}
