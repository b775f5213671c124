/*
 * Runnable that asks the app manager to reload the stored page with the flag true; the owner
 * element is only held.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;

class PageRefreshTask implements Runnable {
  PageRefreshTask(HtmlElement mapElement, HtmlPage page1) {
    owner = mapElement;
    page = page1;
  }

  @Override
  public void run() {
    AppContext.getManager().reloadPage(true, page);
  }

  final HtmlPage page;

  final HtmlElement owner;
}
