/*
 * Reports success to the install listener with code 2 when the install was quiet and 0 otherwise.
 */
package com.welmerex.gaea.client.appmanager;

final class ScriptSuccessTask implements Runnable {
    final InstallParams installParams;

    ScriptSuccessTask(InstallParams installParams) {
        this.installParams = installParams;
    }

    @Override
    public void run() {
        this.installParams.listener.onSuccess(this.installParams.quiet ? 2 : 0);
    }
}
