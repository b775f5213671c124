/*
 * Runs once an app install or update has finished. It clears the shared app registry, then
 * refreshes or closes whichever desktop owns the context and picks a script action that decides
 * where the user goes next. When no listener is attached, it builds an info alert that carries
 * that action, shows a success toast first if needShow is set, and shows the alert only while the
 * core window has no open dialog and nothing pending. When a listener exists, nothing is shown
 * here at all.
 */
package com.welmerex.gaea.client.appmanager;

import android.widget.Toast;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

final class CloseAppRunnable implements Runnable {

    final InstallParams params;
    final String message;

    CloseAppRunnable(final InstallParams params, final String message) {
        this.params = params;
        this.message = message;
    }

    public void run() {
        AppRegistry.getInstance().clear();
        // The action stays empty for the pad app view, both desktops and the demo manager, so
        // their alert carries no navigation.
        String actionStr = "";
        if(params.context instanceof AppViewActivity) {
            // On a pad, the app view is not closed by script; the static pad desktop, if it
            // exists, reloads its apps and closes the app itself.
            if(AppConfig.isPad) {
                if (DeskTopPadActivity.instance != null) {
                    DeskTopPadActivity.instance.refreshApps();
                    DeskTopPadActivity.instance.closeApp();
                }
            } else {
                actionStr="script:closeactivity";
            }
        } else if (params.context instanceof DeskTopActivity){
            DeskTopActivity desktopActivity = (DeskTopActivity)params.context;
            desktopActivity.refreshApps();
        } else if (params.context instanceof DeskTopPadActivity) {
            DeskTopPadActivity deskTopActivity = (DeskTopPadActivity)params.context;
            deskTopActivity.refreshApps();
        } else if(params.context instanceof DemoAppManagerActivity){
            //不跳转
        } else if(params.context instanceof WelcomActivity ){
            // On the welcome screen, a configured external app id wins over the installed one; for
            // example, extAppId "x" gives script:desktop_openapp(x).
            if(AppConfig.getInstance().extAppId.length() > 0){
                actionStr = "script:desktop_openapp("+AppConfig.getInstance().extAppId+")";
            } else {
                actionStr = "script:desktop_openapp("+params.appId+")";
            }
        } else {
            // Any other context opens the installed app by its own id.
            actionStr = "script:desktop_openapp("+params.appId+")";
        }
        String msg = this.message;
        if (params.listener == null) {
            // With needShow, the success text goes into the toast and the alert body is blanked,
            // so the text is not shown in both.
            if (params.needShow) {
                Toast.makeText(params.context, ResourceUtil.getString("exmobi_srvmanager_appupdatesucess", params.context), 0)
                        .show();
                msg = "";
            }

            AlertMessage msgObj = new AlertMessage(DialogType.ALERT_INFO,
                    ResourceUtil.getString("EXMOBI_RES_MSG_TIP", params.context), msg, actionStr,
                    "", null);
            CoreWindow window = (CoreWindow) CoreManager.getInstance().getModule(
                    0);
            // activeDialog is negative when no dialog is open, so the alert is skipped whenever
            // one is open or another is still pending.
            if (window.activeDialog < 0 && window.getPendingCount() <= 0)
                window.showAlert(msgObj.type, msgObj.title, msgObj.message,
                        msgObj.action, null, "",
                        AppContext.getContext(), false, params.appId);
        }
    }
}
