/*
 * Shows an info alert built from the uninstall-failure and tip resource strings with an empty
 * action, using the uninstall thread's context both to look up the strings and to show the alert.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.ViewUtils;

class UninstallFailTask implements Runnable {
    final UninstallWithCallbackThread uninstallThread;

    UninstallFailTask(UninstallWithCallbackThread uninstallWithCallbackThread) {
        this.uninstallThread = uninstallWithCallbackThread;
    }

    @Override
    public void run() {
        ViewUtils.showAlert(DialogType.ALERT_INFO, ResourceUtil.getString("EXMOBI_RES_MSG_UNINSTAFAIL", this.uninstallThread.context), ResourceUtil.getString("EXMOBI_RES_MSG_TIP", this.uninstallThread.context), "", this.uninstallThread.context);
    }
}
