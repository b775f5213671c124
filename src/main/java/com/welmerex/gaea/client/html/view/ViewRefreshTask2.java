package com.welmerex.gaea.client.html.view;

/**
 * Runnable that calls drawWebView on its owner, so it can be posted to another thread.
 */
class ViewRefreshTask2 implements Runnable {
  ViewRefreshTask2(HtmlView htmlView) {
    owner = htmlView;
  }

  @Override
  public void run() {
    owner.drawWebView();
  }

  final HtmlView owner;
}
