/*
 * Runnable that either closes a page on its stack or, when the stack has no pages left, plays the
 * enter transition toward the target stack.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;

class ClosePageOrEnterTask implements Runnable {
    final PageStack stack;
    final HtmlPage page;
    final HtmlMessage request;
    final PageStack targetStack;
    final Context context;

    ClosePageOrEnterTask(PageStack stack, HtmlPage page, HtmlMessage request, PageStack targetStack, Context context) {
        this.stack = stack;
        this.page = page;
        this.request = request;
        this.targetStack = targetStack;
        this.context = context;
    }

    public void run() {
        // A null page still goes ahead; a page already released is skipped, so a task that runs
        // after release does nothing.
        if (this.page == null || !this.page.released) {
            // The page count at run time picks the branch: with three pages it calls closePage at
            // the request's index, with zero it calls playEnterTransition with false as the last
            // argument.
            if (this.stack.pages.size() > 0) {
                this.stack.closePage(this.page, this.request.index, this.targetStack, this.request, this.context);
            } else {
                this.stack.playEnterTransition(this.page, this.targetStack, this.request, this.context, false);
            }
        }

    }
}
