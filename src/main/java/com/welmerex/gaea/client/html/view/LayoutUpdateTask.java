/*
 * Runnable that moves and resizes the owner's WebView to a rectangle captured at construction, so
 * the change can be posted to the UI thread.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rect2;

class LayoutUpdateTask implements Runnable {
  LayoutUpdateTask(HtmlView htmlView, Rect2 rc) {
    owner = htmlView;
    rect = rc;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void run() {
    try {
      if (owner.webView != null) {
        // The cast assumes the WebView sits in an AbsoluteLayout; a different parent, or any other
        // failure, is caught and printed, leaving the layout as it was, and a null WebView is
        // skipped.
        AbsoluteLayout.LayoutParams lps = (AbsoluteLayout.LayoutParams) owner.webView
            .getLayoutParams();
        lps.x = rect.x;
        lps.y = rect.y;
        lps.width = rect.width;
        lps.height = rect.height;
        owner.webView.setLayoutParams(lps);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  final Rect2 rect;
  final HtmlView owner;
}
