/*
 * Resets the request info's loader, then loads it with the stored context on this new thread, so
 * the caller is not blocked.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

class ManagerStartThread extends Thread {

    final RequestInfo manager;
    final Context context;

    ManagerStartThread(final RequestInfo manager, final Context context) {
        this.manager = manager;
        this.context = context;
    }

    public void run() {
        manager.loader.reset();
        manager.loader.load(context);
    }
}
