/*
 * Refreshes NativeAppManager, then calls refreshState on the context when it is a detail or
 * category activity. Finally it shows a non-modal, auto-dismissing info alert whose message is the
 * exmobi_srvmanager_appdownloadsucess resource string.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;

class InstallSuccessTask implements Runnable {
    final SrvManager srvManager;
    final Context context;

    InstallSuccessTask(SrvManager srvManager, Context context) {
        this.srvManager = srvManager;
        this.context = context;
    }

    @Override
    public void run() {
        NativeAppManager.getInstance().refresh();
        if (this.context instanceof NativeAppDetialActivity) {
            ((NativeAppDetialActivity) this.context).refreshState();
        } else if (this.context instanceof NativeCategoryDetailActivity) {
            ((NativeCategoryDetailActivity) this.context).refreshState();
        }
        AlertMessage alertMessage = new AlertMessage(DialogType.ALERT_INFO, ResourceUtil.getString("EXMOBI_RES_MSG_TIP", this.context), ResourceUtil.getString("exmobi_srvmanager_appdownloadsucess", this.context), "", "", null);
        alertMessage.autoDismiss = true;
        alertMessage.modal = false;
        // The alert is shown by handing it to CoreManager as event 0 with this context, not by
        // showing a dialog directly.
        CoreManager.getInstance().handleEvent(0, alertMessage, this.context);
    }
}
