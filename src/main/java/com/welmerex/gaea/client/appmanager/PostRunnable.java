/*
 * Posts a DelayedLoadTask wrapping this runnable to the UI handler, so that task runs on the
 * handler's thread.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.util.ViewUtils;

class PostRunnable implements Runnable 
{
    final RequestInfo manager;

    PostRunnable(final RequestInfo manager) {
        this.manager = manager;
    }

    public void run() {
        ViewUtils.handler.post(new DelayedLoadTask(this));
    }
}
