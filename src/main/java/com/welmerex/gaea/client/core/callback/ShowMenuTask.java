/*
 * Runnable that dispatches a MenuEvent through the view manager with target left null and page set
 * to the captured page.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.HtmlPage;

class ShowMenuTask implements Runnable {
    final PageStack stack;
    final HtmlPage page;

    ShowMenuTask(PageStack stack, HtmlPage page) {
        this.stack = stack;
        this.page = page;
    }

    public void run() {
        MenuEvent event = new MenuEvent();
        event.target = null;
        event.page = this.page;
        AppContext.getViewManager().dispatch(event);
    }
}
