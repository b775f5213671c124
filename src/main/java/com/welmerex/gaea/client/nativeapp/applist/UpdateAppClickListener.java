/*
 * Shows a ConfirmDialog with the update-app prompt for an app on a NativeAppPage. Its confirm
 * button gets an UpdateConfirmListener, which calls NativeAppManager.installApp with the app's id
 * when the app is not null.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

class UpdateAppClickListener implements View.OnClickListener {
    final NativeAppPage owner;
    final AppInfo app;

    UpdateAppClickListener(NativeAppPage nativeAppPage, AppInfo tempApp) {
        this.owner = nativeAppPage;
        this.app = tempApp;
    }

    public void onClick(View view) {
        ConfirmDialog dialog = new ConfirmDialog(owner.context, DialogType.ALERT_ASK,
                ResourceUtil.getString("exmobi_nativecategory_updateapp", owner.context),
                ResourceUtil.getString("exmobi_res_msg_ask", owner.context), 
                AppConfig.getInstance().dialogTheme);
        dialog.show();
        // Attached after show(), as in the delete and download prompts; the confirm listener
        // reaches the app through this object.
        dialog.setConfirmListener(new UpdateConfirmListener(this));
    }
}
