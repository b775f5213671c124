/*
 * Holds a message's type, code, text, connection state and context, and when run passes them
 * unchanged to notifyMessage on the listener of the given RequestInfo.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnectState;

class DownloadTask implements Runnable {
    final RequestInfo requestInfo;
    final int type;
    final int code;
    final String message;
    final ConnectState connectState;
    final Context context;

    DownloadTask(RequestInfo requestInfo, int i, int i2, String str, ConnectState connectState, Context context) {
        this.requestInfo = requestInfo;
        this.type = i;
        this.code = i2;
        this.message = str;
        this.connectState = connectState;
        this.context = context;
    }

    @Override
    public void run() {
        // The listener is read when run, not when built, so a listener replaced in between is the
        // one called.
        this.requestInfo.listener.notifyMessage(this.type, this.code, this.message, this.connectState, this.context);
    }
}
