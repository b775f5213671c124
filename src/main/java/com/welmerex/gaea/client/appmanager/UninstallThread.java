/*
 * Background thread that uninstalls one app. It builds an UNINSTALLAPP POST to the server's secure
 * or plain URL and sends it as event type 5 through the core manager. It then has
 * SrvManager.handleRemove remove the app locally and report through the callback, and finally
 * drops the app from push when the push manager exists.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.config.http.HttpMethod;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.xpush.manager.PushManager;

class UninstallThread extends Thread
{
    final ActionRequest callback;
    final Context context;
    final String appId;
    final SrvManager engine;

    UninstallThread(final SrvManager engine, final String appId, final Context context, final ActionRequest callback) {
        this.engine = engine;
        this.appId = appId;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        ClientSettings appCfg = AppConfig.getServerSettings();
        HttpRequestEvent conn = new HttpRequestEvent();
        conn.host = appCfg.host;
        conn.method = HttpMethod.POST;
        // The settings' isSecure flag alone chooses between the secure and plain server URL.
        if (appCfg.isSecure)
            conn.url = AppConfig.getInstance().getSecureServerUrl();
        else
            conn.url = AppConfig.getInstance().getServerUrl();
        // Common headers go in first, so the cmd and appid entries below are added after them.
        ViewUtils.addCommonHeaders(conn.headers, true, false);
        conn.headers.put("cmd", "UNINSTALLAPP");
        conn.headers.put("appid", appId);
        conn.type = 5;
        CoreManager.getInstance()
                .sendEvent(1, conn, context);
        // Local removal runs after the server request has been handed off, with the same context
        // and callback.
        engine.handleRemove(appId, context, callback);
        // its push messages, once push has started
        if (PushManager.instance != null)
            PushManager.instance.removeApp(appId); 
    }
}
