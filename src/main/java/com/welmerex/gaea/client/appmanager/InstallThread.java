/*
 * Background thread that finishes installing a downloaded app task. It treats gettype "1" as an
 * upgrade. It then either runs SrvManager.completeSetup directly when showUi is set, or packs the
 * task into InstallParams for SrvManager.onSetupFinished. Afterwards, if the window's current app
 * is the one just installed, a failed fresh install with no listener raises an info alert with an
 * exit script action, and any other outcome posts InstallDoneRunnable to the UI handler.
 */
package com.welmerex.gaea.client.appmanager;

import android.app.Activity;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.callback.CoreWindow;

class InstallThread  extends Thread
{

    final AppTask request;
    final SrvManager engine;
    final boolean showUi;
    final Activity activity;
    final CoreWindow container;

    InstallThread(final SrvManager engine, final AppTask request, final boolean showUi, final Activity activity, final CoreWindow container) {
        this.engine = engine;
        this.request = request;
        this.showUi = showUi;
        this.activity = activity;
        this.container = container;
    }

    public void run() {
        boolean installed = true;
        boolean isUpgrade = false;
        // gettype must be present in the task params, since equalsIgnoreCase is called on it
        // below.
        String getType = this.request.params.get("gettype");
        String path = this.request.filePath;
        // With no file path, a tmp/appinfo.dat file is prepared, but the task's own filePath is
        // still what gets passed on.
        if (path == null || path.length() <= 0) {
            ViewUtils.prepareFile("tmp", "appinfo.dat");
        }

        if (getType.equalsIgnoreCase("1")) {
            isUpgrade = true;
        }

        if (this.showUi) {
            installed = this.engine.completeSetup(this.engine, this.activity, this.request.appId, isUpgrade, this.request.filePath);
        } else {
            InstallParams params = new InstallParams(this.engine);
            params.engine = this.engine;
            params.context = this.activity;
            params.appId = this.request.appId;
            params.upgrade = isUpgrade;
            // background becomes needShow, which makes CloseAppRunnable show a success toast and
            // blank its alert text.
            params.needShow = this.request.background;
            params.path = this.request.filePath;

            params.listener = this.request.listener;

            // isUpdate becomes quiet, which changes the error code ErrorNotifyRunnable reports.
            params.quiet = this.request.isUpdate;
            params.retryCount = this.request.retryCount;
            installed = SrvManager.onSetupFinished(params);
        }

        // When no app is current, or a different one is, no alert is raised and
        // InstallDoneRunnable is not posted.
        if (this.container.getCurrentApp() != null
                && this.container.getCurrentApp().appId.equals(this.request.appId)) {
            // The alert appears only for a failed first install that no listener will report;
            // upgrades and listener-driven installs go to InstallDoneRunnable instead.
            if (!isUpgrade && !installed && this.request.listener == null) {
                String action = "script:exitapp";
                String message = ResourceUtil.getString(
                        "exmobi_res_msg_appinstallfail", this.activity);
                // A configured external app id switches to the extapp failure text and the
                // script:exit_ action.
                if (AppConfig.getInstance().extAppId.length() > 0) {
                    message = ResourceUtil.getString(
                            "exmobi_res_msg_appinstallfail_extapp", this.activity);
                    action = "script:exit_";
                }

                AlertMessage alert = new AlertMessage(DialogType.ALERT_INFO,
                        ResourceUtil.getString("EXMOBI_RES_MSG_TIP", this.activity), message, action,
                        "", null);
                this.container.showAlert(alert.type, alert.title, alert.message, alert.action, null,
                        "", AppContext.getContext(), false, this.request.appId);
            } else {
                ViewUtils.handler.post(new InstallDoneRunnable(this));
            }

        }
    }
}
