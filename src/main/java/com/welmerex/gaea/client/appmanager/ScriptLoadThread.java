/*
 * On a background thread, sends a type 21 request whose body buildRequestBody makes from items,
 * then starts or stops BackgroundService and posts ScriptCallbackTask to the ViewUtils handler. A
 * non-null items list stores the callback and flag as successFunction and pending; a null list
 * stores them as errorFunction and cancelled. The manager's outcome fields are copied into
 * pushConfig once sendRequest returns.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.view.LoadingDialog;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.manager.PushManager;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.mozilla.javascript.Function;

class ScriptLoadThread extends Thread {
    final BackgroundConnectManager manager;
    final List items;
    final Function callback;
    final boolean showLoading;
    final String url;
    final Context context;
    final LoadingDialog loadingDialog;
    final PushConfig pushConfig;

    ScriptLoadThread(BackgroundConnectManager backgroundConnectManager, List list, Function function, boolean z, String str, Context context, LoadingDialog loadingDialog, PushConfig pushConfig) {
        this.manager = backgroundConnectManager;
        this.items = list;
        this.callback = function;
        this.showLoading = z;
        this.url = str;
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.pushConfig = pushConfig;
    }

    @Override
    public void run() {
        if (this.items != null) {
            this.manager.successFunction = this.callback;
            this.manager.pending = this.showLoading;
            // a reply of success clears it (no reply: the subscription failed)
            this.manager.hasError = true;
        } else {
            this.manager.errorFunction = this.callback;
            this.manager.cancelled = this.showLoading;
        }
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = this.url;
        requestInfo.requestType = 21;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, postData would stay unset.
            requestInfo.postData = this.manager.buildRequestBody(this.items).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestInfo.showProgress = false;
        this.manager.sendRequest(requestInfo, this.context, null, null, null, -1L, null, null);
        // The loading dialog is dismissed only after sendRequest returns, and only when
        // showLoading was requested.
        if (this.showLoading && this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        // These fields are read right after sendRequest returns, so they hold whatever the reply
        // handling had set by then.
        if (this.items != null) {
            this.pushConfig.hasError = this.manager.hasError;
        } else {
            this.pushConfig.forceUpdate = this.manager.forceUpdate;
        }
        // When items is null or push is off in AppConfig, push parameters are queried. If
        // PushManager.serviceEnabled is then false, the service is stopped and its repeating alarm
        // is cancelled; otherwise, when push is on, the service is started.
        if (this.items == null || !AppConfig.getInstance().pushEnabled) {
            Intent intent;
            this.manager.queryPushParams(this.context);
            if (!PushManager.serviceEnabled) {
                intent = new Intent("android.intent.action.RUN");
                // setAction replaces the RUN action given to the constructor, so the service
                // receives osboot.
                intent.setClass(this.context, BackgroundService.class);
                intent.setAction("osboot");
                this.context.stopService(intent);
                this.manager.cancelRepeatingAlarm(this.context);
            }
        } else {
            Intent intent2 = new Intent("android.intent.action.RUN");
            intent2.setClass(this.context, BackgroundService.class);
            intent2.setAction("osboot");
            this.context.startService(intent2);
        }
        // Posted last, so the callback runs only after the service changes above and runs on the
        // handler's thread.
        ViewUtils.getHandler().post(new ScriptCallbackTask(this));
    }
}
