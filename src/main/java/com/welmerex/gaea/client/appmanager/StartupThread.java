/*
 * Runs the request's task on a new thread, calling prepare before execute with the stored context
 * so that setup is done first.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

class StartupThread extends Thread {
    final RequestInfo requestInfo;
    final Context context;

    StartupThread(RequestInfo requestInfo, Context context) {
        this.requestInfo = requestInfo;
        this.context = context;
    }

    @Override
    public void run() {
        this.requestInfo.task.prepare();
        this.requestInfo.task.execute(this.context);
    }
}
