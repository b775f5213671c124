/*
 * Listens to a page-removal animation: at start it tells the canvas which page is animating, and
 * at end it removes the page from the stack, clears its animating flag and tells the canvas the
 * animation is over.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.animation.Animation;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

class RemovePageAnimationListener implements Animation.AnimationListener {
   final PageStack pageStack;
   final GaeaCanvas canvas;
   final HtmlPage page;
   final boolean animated;
   final boolean forceClose;
   final int index;

   RemovePageAnimationListener(PageStack pageStack, GaeaCanvas canvas, HtmlPage page, boolean animated, boolean forceClose, int index) {
      this.pageStack = pageStack;
      this.canvas = canvas;
      this.page = page;
      this.animated = animated;
      this.forceClose = forceClose;
      this.index = index;
   }

   public void onAnimationEnd(Animation animation) {
      // The stack size is read when the animation ends, not when the listener was built, so pages
      // added or removed meanwhile are counted.
      int size = this.pageStack.pages.size();
      this.pageStack.removePage(this.page, size, this.animated, this.forceClose, this.index);
      // animating is cleared only after removePage returns, so removePage still sees the page as
      // animating.
      this.page.animating = false;
      this.canvas.onAnimationEnd();
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
      this.canvas.onAnimationStart(this.page);
   }
}
