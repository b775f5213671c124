/*
 * Runnable that writes the owning view's cookie for one URL and then flushes the cookie store.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

class CookieSyncTask implements Runnable {
  CookieSyncTask(HtmlView htmlView, CookieManager cm, String _url) {
    owner = htmlView;
    cookieManager = cm;
    url = _url;
  }

  @Override
  public void run() {
    // cookieValue is read when the task runs, not when it is built, so a later change before run
    // is the value stored.
    cookieManager.setCookie(url, owner.cookieValue);
    CookieSyncManager.getInstance().sync();
  }

  final CookieManager cookieManager;
  final HtmlView owner;
  final String url;
}
