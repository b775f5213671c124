/*
 * Runnable that closes a page on a stack at the index named by a PopPageMessage, passing the
 * target stack and context on to closePage.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.core.event.PopPageMessage;
import com.welmerex.gaea.client.html.HtmlPage;

class ClosePageTask implements Runnable {
    final PageStack stack;
    final HtmlPage page;
    final PopPageMessage request;
    final PageStack targetStack;
    final Context context;

    ClosePageTask(PageStack stack, HtmlPage page, PopPageMessage request, PageStack targetStack, Context context) {
        this.stack = stack;
        this.page = page;
        this.request = request;
        this.targetStack = targetStack;
        this.context = context;
    }

    public void run() {
        // There is no empty-stack check here; a released page is skipped, while a null page is
        // passed straight to closePage.
        if (this.page == null || !this.page.released) {
            this.stack.closePage(this.page, this.request.index, this.targetStack, this.request, this.context);
        }

    }
}
