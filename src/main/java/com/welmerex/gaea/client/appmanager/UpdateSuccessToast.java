/*
 * Shows a short toast reporting a successful resource update, prefixed with params.retryCount
 * formatted by ViewUtils.formatTime. It must run on a thread able to show toasts, such as the UI
 * thread.
 */
package com.welmerex.gaea.client.appmanager;

import android.widget.Toast;

import com.welmerex.gaea.client.util.ViewUtils;

final class UpdateSuccessToast implements Runnable {

    final InstallParams params;

    UpdateSuccessToast(final InstallParams params) {
        this.params = params;
    }

    public void run() {
        String minute = ViewUtils.formatTime((long) params.retryCount);
        Toast.makeText(params.context, minute + "资源更新成功", Toast.LENGTH_SHORT).show();
    }
}
