/*
 * Reports a finished request to its script callback, passing 0 for success or 1 for failure as the
 * only argument. It then shows the response data in the progress view when there is one.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.html.js.RhinoHelper;

class UpdateStateTask implements Runnable {
    final RequestInfo requestInfo;
    final boolean success;

    UpdateStateTask(RequestInfo requestInfo, boolean z) {
        this.requestInfo = requestInfo;
        this.success = z;
    }

    @Override
    public void run() {
        // Starts at the failure value and switches to 0 only when success is true.
        int i = 1;
        Object[] objArr = new Object[1];
        if (this.success) {
            i = 0;
        }
        objArr[0] = Integer.valueOf(i);
        RhinoHelper.call(this.requestInfo.resultCallback, objArr);
        if (this.requestInfo.progressView != null) {
            this.requestInfo.progressView.showResult(this.requestInfo.responseData);
        }
    }
}
