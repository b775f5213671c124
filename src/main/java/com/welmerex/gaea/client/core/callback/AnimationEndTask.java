/*
 * Runnable run after a page animation ends: it deactivates, releases and detaches the stack's
 * switching page, then tells the canvas the animation is over.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.AppContext;

class AnimationEndTask implements Runnable {
   final PageAnimationListener listener;

   AnimationEndTask(PageAnimationListener listener) {
      this.listener = listener;
   }

   public void run() {
      // With no switching page, the canvas is not notified either.
      if(this.listener.pageStack.switchingPage != null) {
         this.listener.pageStack.switchingPage.setActive(false, false);
         this.listener.pageStack.switchingPage.release();
         AppContext.getViewManager().detachPage(this.listener.pageStack.switchingPage);
         this.listener.canvas.onAnimationEnd();
      }

   }
}
