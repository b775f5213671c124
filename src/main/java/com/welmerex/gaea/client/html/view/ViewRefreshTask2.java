package com.welmerex.gaea.client.html.view;

/**
 * Runnable that calls refreshWebView on its owner, so it can be posted to another thread.
 */
class ViewRefreshTask2 implements Runnable {
  ViewRefreshTask2(HtmlView htmlView) {
    owner = htmlView;
  }

  @Override
  public void run() {
    owner.refreshWebView();
  }

  final HtmlView owner;
}
