/*
 * Runnable that deactivates, releases and detaches the stack's switching page when one is set;
 * unlike AnimationEndTask it notifies no canvas.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.AppContext;

class RecycleSwitchingPageTask implements Runnable {
final PageStack stack;

   RecycleSwitchingPageTask(PageStack stack) {
      this.stack = stack;
   }

   public void run() {
      if(this.stack.switchingPage != null) {
         this.stack.switchingPage.setActive(false, false);
         this.stack.switchingPage.release();
         AppContext.getViewManager().detachPage(this.stack.switchingPage);
      }

   }
}
