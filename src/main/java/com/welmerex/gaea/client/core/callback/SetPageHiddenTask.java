/*
 * Runnable that hides one given page with setHidden(true, false), where the switching-page tasks
 * pass true twice.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.html.HtmlPage;

class SetPageHiddenTask implements Runnable {
    final PageStack stack;
    final HtmlPage page;

    SetPageHiddenTask(PageStack stack, HtmlPage page) {
        this.stack = stack;
        this.page = page;
    }

    public void run() {
        this.page.setHidden(true, false);
    }
}
