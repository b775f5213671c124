/*
 * Shows the request's response data in its progress view, and does nothing when the request has no
 * progress view.
 */
package com.welmerex.gaea.client.appmanager;

class ViewUpdateTask implements Runnable {
    final RequestInfo requestInfo;

    ViewUpdateTask(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public void run() {
        if (this.requestInfo.progressView != null) {
            this.requestInfo.progressView.showResult(this.requestInfo.responseData);
        }
    }
}
