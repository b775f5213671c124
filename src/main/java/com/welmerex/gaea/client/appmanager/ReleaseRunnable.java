/*
 * Releases the shared app registry singleton each time it runs.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.common.AppRegistry;

final class ReleaseRunnable implements Runnable {

    public void run() {
        AppRegistry.getInstance().release();
    }
}
