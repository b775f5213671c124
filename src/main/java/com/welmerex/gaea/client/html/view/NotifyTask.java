/*
 * Asks the page stack to refresh the screen's page in place: a PageEvent with no target, marked
 * refresh-only, keeping the scroll and carrying the screen's canvas type.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.PageEvent;

class NotifyTask implements Runnable {
    final ScreenView view;

    NotifyTask(ScreenView view) {
        this.view = view;

    }

    public void run() {
        // Nothing is sent once the page is gone or not on a stack.
        if (view.page != null && view.page.pageStack != null) {
            PageEvent pe = new PageEvent();
            pe.target = null;
            pe.canvasType = view.canvasType;
            pe.refreshOnly = true;
            pe.keepScroll = true;
            pe.page = view.page;

            view.page.pageStack.dispatchPageEvent(pe);
        }
    }
}
