/*
 * Reports an install failure as listener.onError(arg2, arg1): arg1 is -2, or -3 for an upgrade,
 * and arg2 is 0, or 2 when quiet. listener must be non-null.
 */
package com.welmerex.gaea.client.appmanager;

final class ErrorNotifyRunnable implements Runnable {

    final InstallParams params;

    ErrorNotifyRunnable(final InstallParams params) {
        this.params = params;
    }

    public void run() {
        int arg1 = -2;
        int arg2 = 0;
        if (params.quiet)
            arg2 = 2;
        if (params.quiet)
            ;
        if (params.upgrade)
            arg1 = -3;
        params.listener.onError(arg2, arg1);
    }
}
