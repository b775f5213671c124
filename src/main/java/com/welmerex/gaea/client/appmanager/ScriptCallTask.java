/*
 * When the request has a complete callback, calls it with one empty-string argument and then shows
 * the response data in the progress view, if there is one. With no callback nothing happens, and
 * no result is shown either.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.html.js.RhinoHelper;

class ScriptCallTask implements Runnable {
    final RequestInfo requestInfo;

    ScriptCallTask(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public void run() {
        if (this.requestInfo.completeCallback != null) {
            RhinoHelper.call(this.requestInfo.completeCallback, new Object[]{""});
            if (this.requestInfo.progressView != null) {
                this.requestInfo.progressView.showResult(this.requestInfo.responseData);
            }
        }
    }
}
