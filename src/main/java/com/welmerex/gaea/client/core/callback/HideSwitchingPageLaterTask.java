/*
 * Runnable that hides the stack's current switching page by calling setHidden(true, true).
 */
package com.welmerex.gaea.client.core.callback;

class HideSwitchingPageLaterTask implements Runnable {
        final PageStack stack;

        HideSwitchingPageLaterTask(PageStack stack) {
            this.stack = stack;
        }

        public void run() {
            // switchingPage is read at run time and must be non-null then.
            this.stack.switchingPage.setHidden(true, true);
        }
    }
