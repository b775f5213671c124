/*
 * Updates the request's progress view by setting its status text, then the current and total
 * values. When the two are equal, such as 100 of 100, it also shows the request's response data as
 * the result.
 */
package com.welmerex.gaea.client.appmanager;

class ProgressUpdateTask implements Runnable {
    final RequestInfo requestInfo;
    final int current;
    final int total;

    ProgressUpdateTask(RequestInfo requestInfo, int i, int i2) {
        this.requestInfo = requestInfo;
        this.current = i;
        this.total = i2;
    }

    @Override
    public void run() {
        this.requestInfo.progressView.statusText = this.requestInfo.getStatusText();
        this.requestInfo.progressView.setProgress(this.current, this.total);
        if (this.current == this.total) {
            this.requestInfo.progressView.showResult(this.requestInfo.responseData);
        }
    }
}
