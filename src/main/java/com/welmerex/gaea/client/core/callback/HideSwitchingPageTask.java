/*
 * Runnable that hides the stack's current switching page by calling setHidden(true, true).
 */
package com.welmerex.gaea.client.core.callback;

class HideSwitchingPageTask implements Runnable {
        final PageStack stack;

        HideSwitchingPageTask(PageStack stack) {
            this.stack = stack;
        }

        public void run() {
            // switchingPage is read at run time and must be non-null then.
            this.stack.switchingPage.setHidden(true, true);
        }
    }
