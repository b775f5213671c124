/*
 * Object whose load method JavaScript can call to send the owning HtmlView to a new link. The link
 * is resolved and then either loaded as a remote or local target or, for script: links, run as a
 * link event on the page.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.util.ViewUtils;

class UrlLoader2 {
  UrlLoader2(HtmlView htmlView) {
    owner = htmlView;
  }

  @JavascriptInterface
  public void load(String localUrl2) {
    // When the owner's handleUrlLoading flag is false the call does nothing.
    if (owner.handleUrlLoading) {
      owner.pageUrl = localUrl2;
      owner.localUrl = owner.resolveLink(localUrl2);

      // The test is contains, not startsWith, so any resolved URL with "http" or "cache@" anywhere
      // in it is loaded as remote.
      if (owner.localUrl.contains("http")
          || owner.localUrl.contains("cache@")) {
        owner.isLocalPage = false;
        owner.loadTarget(owner.localUrl);
      } else if (!owner.localUrl.startsWith("script:")) {
        owner.isLocalPage = true;
        owner.loadTarget(owner.localUrl);
      } else {
        // A script: link becomes a link event and is opened only when it carries a non-empty
        // script.
        HtmlEvent event = owner.createLink(owner.localUrl, "", "", ViewUtils.parseValue("_black")); 
        if (event != null && event.script != null && event.script.length() > 0) {
          owner.page2.openLink(event, null, false, AppContext.getCurrentContext());
        }
      }
    }
  }

  final HtmlView owner;
}
