/*
 * Runnable that asks the app manager to reload the stored page with the flag true; the owning map
 * element is only held.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;

class PageReloadTask implements Runnable {
  PageReloadTask(AmapElement mapElement, HtmlPage page1) {
    owner = mapElement;
    page = page1;
  }

  @Override
  public void run() {
    AppContext.getManager().reloadPage(true, page);
  }

  final HtmlPage page;

  final AmapElement owner;
}
