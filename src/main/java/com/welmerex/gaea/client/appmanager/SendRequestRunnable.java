/*
 * Hands an app task to the connection module, cast to IdFactory, for asynchronous sending. The
 * task's own type is the message type, the task itself is the payload, and the stored context is
 * passed along.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.conn.IdFactory;

class SendRequestRunnable implements Runnable {

    final AppTask request;
    final Context context;
    final RequestInfo manager;

    SendRequestRunnable(final RequestInfo manager, final AppTask request,
            final Context context) {
        this.manager = manager;
        this.request = request;
        this.context = context;
    }

    public void run() {
        IdFactory conn = (IdFactory) CoreManager.getInstance()
                .getModule(3);
        // The module must actually be an IdFactory, or the cast above throws.
        conn.aSend(request.type, request, context);
    }
}
