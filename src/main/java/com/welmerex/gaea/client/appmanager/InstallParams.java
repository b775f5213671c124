/*
 * Holds one install's settings. InstallThread fills it for SrvManager.onSetupFinished, and
 * CloseAppRunnable, ErrorNotifyRunnable and UpdateSuccessToast read it.
 */
package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.export.ExMobiEngineListener;

class InstallParams {

    final SrvManager owner;
    public SrvManager engine;
    public Context context;
    public boolean upgrade;
    public boolean needShow;
    public String path;
    public String appId;
    public ExMobiEngineListener listener;
    /**
     * Copied from the task's isUpdate flag; it makes ErrorNotifyRunnable report code 2.
     */
    public boolean quiet;
    /**
     * Copied from the task's retryCount; UpdateSuccessToast formats it with ViewUtils.formatTime.
     */
    public int retryCount;

    public InstallParams(final SrvManager manager) {
        this.owner = manager;
        this.engine = null;
        this.context = null;
        this.upgrade = false;
        this.needShow = false;
        this.path = "";
        this.listener = null;
        this.quiet = false;
        this.retryCount = 0;
    }
}
