/*
 * Starts a load through ViewUtils with the application context and a flag of true; the
 * PostRunnable given is only stored.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.ViewUtils;

class DelayedLoadTask implements Runnable {
    final PostRunnable postRunnable;

    DelayedLoadTask(PostRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void run() {
        ViewUtils.startLoad(AppContext.context, true);
    }
}
