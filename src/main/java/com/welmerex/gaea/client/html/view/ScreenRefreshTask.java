/*
 * Runnable that repaints the screen for the visible page of core window 0. A popup page is passed
 * over for the page below it in the stack, a background page is refreshed through the app manager,
 * and then a refresh-and-repaint MenuEvent is sent for that page.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.HtmlPage;

class ScreenRefreshTask implements Runnable {
  ScreenRefreshTask(ScreenView screenView) {
    this.screenView = screenView;
  }

  @Override
  public void run() {
    CoreWindow coreWindow = (CoreWindow) CoreManager.getInstance()
        .getWindow(0);
    HtmlPage page = null;

    if (coreWindow != null && coreWindow.getPageStack() != null) {
      PageStack pagestack = coreWindow.getPageStack();
      page = pagestack.getCurrentPage();

      // 覆盖页时改用其下一层的页面
      if (page != null && page.isPopup) {
        // For example a popup at currentIndex 2 is replaced by pages.get(1); at index 0 the bounds
        // check fails and the popup itself is kept.
        int num = coreWindow.getPageStack().currentIndex - 1;

        if (num >= 0 && num < pagestack.getPageCount()) {
          page = (HtmlPage) pagestack.pages.get(num);
        }
      }

      // Only a page flagged as in the background gets the extra refreshScreen call.
      if (page != null && page.inBackground) {
        AppContext.getManager().refreshScreen(page);
      }
    }

    // The event is sent even when no window or page was found, and then its page is null.
    MenuEvent updateScreenEvent = new MenuEvent();
    updateScreenEvent.page = page;
    updateScreenEvent.target = null;
    updateScreenEvent.refresh = true;
    updateScreenEvent.repaint = true;

    AppContext.getManager().sendEvent(updateScreenEvent);
  }

  final ScreenView screenView;
}
