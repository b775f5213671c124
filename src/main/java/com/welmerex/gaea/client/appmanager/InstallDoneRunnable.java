/*
 * Calls ViewUtils.handleInstalled on the installer's activity; InstallThread posts it to the UI
 * handler whenever it raises no install-failure alert.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.util.ViewUtils;

class InstallDoneRunnable implements Runnable
{
    final InstallThread installer;

    InstallDoneRunnable(final InstallThread installer) {
        this.installer = installer;
    }

    public void run() {
        ViewUtils.handleInstalled(this.installer.activity);
    }
}
