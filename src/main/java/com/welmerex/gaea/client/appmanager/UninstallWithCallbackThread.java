/*
 * Background thread that clears an app's data and then tells the server and local stores the app
 * is gone. clearAppData's result is stored in the static SrvManager.threadStarted flag and decides
 * which UI task is posted to the handler: with notify, a ClearCacheTask always runs; otherwise a
 * success or failure task runs. It then resets the window's view host, posts an UNINSTALLAPP
 * command as event type 5, removes the app's stored config, and drops it from push when push is
 * running.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.config.http.HttpMethod;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.store.ConfigStore;
import com.welmerex.xpush.manager.PushManager;

import org.mozilla.javascript.Function;

final class UninstallWithCallbackThread extends Thread {

    final boolean notify;
    final Context context;
    final String appId;
    final Function callback;

    UninstallWithCallbackThread(final String appId,
            final Function callback, final boolean notify, 
            final Context context) {
        this.appId = appId;
        this.callback = callback;
        this.notify = notify;
        this.context = context;
    }

    public void run() {
        // threadStarted is static on SrvManager, so each uninstall overwrites the value left by
        // the previous one.
        SrvManager.threadStarted = SrvManager.clearAppData(appId, true,
                callback);

        // The server request and config removal below happen whatever clearAppData returned.
        if (!notify) {
            if (!SrvManager.threadStarted) {
                ViewUtils.handler.post(new UninstallFailTask(
                        this));
            } else {
                // The posted tasks receive this thread, so they can read appId, callback and
                // context from it.
                ViewUtils.handler.post(new RemoveSuccessTask(
                        this));
            }
        } else {
            ViewUtils.handler.post(new ClearCacheTask(
                    this));
        }

        CoreWindow window = (CoreWindow) CoreManager.getInstance()
                .getModule(0);
        // The view host may be null here, so its reset is guarded.
        if (window.viewHost != null) {
            window.viewHost.reset();
        }
        ClientSettings appCfg = AppConfig.getServerSettings();
        HttpRequestEvent conn = new HttpRequestEvent();
        conn.host = appCfg.host;
        conn.method = HttpMethod.POST;
        if (appCfg.isSecure)
            conn.url = AppConfig.getInstance().getSecureServerUrl();
        else
            conn.url = AppConfig.getInstance().getServerUrl();
        ViewUtils.addCommonHeaders(conn.headers, true, false);
        conn.headers.put("cmd", "UNINSTALLAPP");
        conn.headers.put("appid", appId);
        // Unlike UninstallThread, this request also sets Accept-Encoding, dpi and devicetype,
        // after the common headers.
        conn.headers.put("Accept-Encoding", "gzip");
        conn.headers.put("dpi", AppConfig.getInstance().getDpi());
        conn.headers.put("devicetype", AppConfig.getInstance()
                .getDeviceType());
        conn.type = 5;
        // The application context is used for sending, while the stored context is kept for the
        // config store below.
        CoreManager
                .getInstance()
                .sendEvent(1, conn,
                        AppContext.getContext());
        // The app's stored config is removed by its id after the server request has been sent.
        ConfigStore.getInstance(context).remove(
                appId);
        // its push messages, once push has started
        if (PushManager.instance != null)
            PushManager.instance.removeApp(appId);
    }
}
