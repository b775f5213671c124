/*
 * Passes an action's outcome to the request's listener: success calls onSuccess(1), and failure
 * calls onError(1, -1).
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.core.message.ActionRequest;

class CallbackRunnable implements Runnable {

    final SrvManager engine;
    final boolean success;
    final ActionRequest request;

    CallbackRunnable(final SrvManager engine, final boolean success,
            final ActionRequest request) {
        this.engine = engine;
        this.success = success;
        this.request = request;
    }

    /**
     * Both branches assume request.listener is non-null.
     */
    public void run() {
        if (success) {
            request.listener.onSuccess(1);
        } else {
            request.listener.onError(1, -1);
        }
    }
}
