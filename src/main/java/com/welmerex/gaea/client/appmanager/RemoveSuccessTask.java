/*
 * Reloads the AppRegistry and then updates the screen that matches the uninstall thread's context.
 * After that it shows an info dialog with the removal-success string through the CoreWindow at
 * index 0.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;

class RemoveSuccessTask implements Runnable {
    final UninstallWithCallbackThread uninstallThread;

    RemoveSuccessTask(UninstallWithCallbackThread uninstallWithCallbackThread) {
        this.uninstallThread = uninstallWithCallbackThread;
    }

    @Override
    public void run() {
        // This is the dialog action. It stays empty except for an app view on a phone, where it
        // carries script:closeactivity.
        String str = "";
        AppRegistry.getInstance().reload();
        if (this.uninstallThread.context instanceof AppViewActivity) {
            // On a pad, the app view is closed through the desktop instance, which also refreshes
            // its app list; if that instance is null, nothing is done here.
            if (AppConfig.isPad) {
                if (DeskTopPadActivity.instance != null) {
                    DeskTopPadActivity.instance.refreshApps();
                    DeskTopPadActivity.instance.closeApp();
                }
            } else {
                str = "script:closeactivity";
            }
        } else if (this.uninstallThread.context instanceof DeskTopActivity) {
            ((DeskTopActivity) this.uninstallThread.context).refreshApps();
        } else if (this.uninstallThread.context instanceof DeskTopPadActivity) {
            ((DeskTopPadActivity) this.uninstallThread.context).refreshApps();
        }
        // The alert only gathers the title, message and action; they are read back out of it and
        // passed to showDialog along with the uninstall thread's context.
        AlertMessage alertMessage = new AlertMessage(DialogType.ALERT_INFO, ResourceUtil.getString("EXMOBI_RES_MSG_TIP", this.uninstallThread.context), ResourceUtil.getString("exmobi_res_msg_removesuccess", this.uninstallThread.context), str, "", null);
        ((CoreWindow) CoreManager.getInstance().getWindow(0)).showDialog(alertMessage.dialogType, alertMessage.title, alertMessage.message, alertMessage.action, null, "", this.uninstallThread.context, false, "");
    }
}
