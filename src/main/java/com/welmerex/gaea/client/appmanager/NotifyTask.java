/*
 * Holds a state report's type, code, connection state and context, and when run passes them
 * unchanged to notifyState on the listener of the given RequestInfo.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnectState;

class NotifyTask implements Runnable {
    final RequestInfo requestInfo;
    final int type;
    final int code;
    final ConnectState connectState;
    final Context context;

    NotifyTask(RequestInfo requestInfo, int i, int i2, ConnectState connectState, Context context) {
        this.requestInfo = requestInfo;
        this.type = i;
        this.code = i2;
        this.connectState = connectState;
        this.context = context;
    }

    @Override
    public void run() {
        // The listener is read when run, so whatever listener the request holds at that moment
        // receives the call.
        this.requestInfo.listener.notifyState(this.type, this.code, this.connectState, this.context);
    }
}
