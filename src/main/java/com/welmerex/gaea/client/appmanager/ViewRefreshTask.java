/*
 * Refreshes the given view host when run; the RequestInfo passed in is only stored.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.html.view.ExmobiViewHost;

class ViewRefreshTask implements Runnable {
    final RequestInfo requestInfo;
    final ExmobiViewHost viewHost;

    ViewRefreshTask(RequestInfo requestInfo, ExmobiViewHost exmobiViewHost) {
        this.requestInfo = requestInfo;
        this.viewHost = exmobiViewHost;
    }

    @Override
    public void run() {
        this.viewHost.refresh();
    }
}
