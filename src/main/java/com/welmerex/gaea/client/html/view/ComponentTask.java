/*
 * A Runnable that, when run, sends its stored Request through the CoreManager singleton with code
 * 0 and the app context, so the send happens wherever it is posted.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.Request;

class ComponentTask implements Runnable {
    ComponentTask(RequestView view, Request request) {
        this.owner = view;
        this.request = request;
    }

    @Override
    public void run() {
        CoreManager.getInstance().sendRequest(0, this.request, AppContext.getContext());
    }

    final RequestView owner;
    final Request request;
}
