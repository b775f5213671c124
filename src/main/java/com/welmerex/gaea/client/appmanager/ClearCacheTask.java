/*
 * Reloads the shared AppRegistry each time it runs; the uninstall thread passed in is only stored.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.common.AppRegistry;

class ClearCacheTask implements Runnable {
    final UninstallWithCallbackThread uninstallThread;

    ClearCacheTask(UninstallWithCallbackThread uninstallWithCallbackThread) {
        this.uninstallThread = uninstallWithCallbackThread;
    }

    @Override
    public void run() {
        AppRegistry.getInstance().reload();
    }
}
