/*
 * Object whose annotated methods JavaScript in the owner's WebView can call. It runs scripts on
 * the main thread, rewrites HTML and URLs for the app's server, builds the app's path and reads or
 * sets the owner's URL-loading flag.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.ViewUtils;

class JsBridge {
	JsBridge(HtmlView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void executeScript(String aScript) {
		if (owner.isSpecialMode()) {
			JScript scriptTag = owner.getPage().scriptEngine;
			// JavaScript interface calls arrive on a WebView background thread, so the script is
			// posted to the main handler together with the page's script engine; outside special
			// mode the call is dropped.
			ViewUtils.mainHandler.post(new ScriptRunnable(this, scriptTag, aScript));
		}
	}

	@JavascriptInterface
	public String getAdapterHtml(String s)
    {
      if(s != null && s.length() > 0)
      {
        return owner.rewriteResourceUrls(s, false);
      }
      else
      {
        return null;
      }
    }

	@JavascriptInterface
	public String getAdapterUrlPath(String aPath) {
		String url = aPath;
		// Any path starting with "http", https included, goes through the server: for example a
		// server URL ending "/process/c" becomes ".../process/w?url=<encoded path>&appid=<encoded
		// app id>". A null path throws here.
		if (aPath.startsWith("http")) {
			url = AppConfig.getServerConfig().getServerUrl().replace("/process/c", "/process/w");
			url = (new StringBuilder()).append(url).append("?url=")
					.append(ViewUtils.urlEncode(ViewUtils.normalizeUrl(aPath)))
					.append("&appid=")
					.append(ViewUtils.urlEncode(owner.getPage().appId)).toString();
		} else if (aPath.startsWith("res:") || aPath.startsWith("sys:")) {
			// res: and sys: paths resolve to a local file URL; any other path is returned
			// unchanged.
			url = (new StringBuilder()).append("file://")
					.append(owner.resolveLink(aPath)).toString();
		}
		return url;
	}

	@JavascriptInterface
	public String getAppPath() {
		String sysPath = AppConfig.getRootPath();
		String appKey = owner.getPage().appId;
		sysPath = (new StringBuilder()).append(sysPath).append("apps/")
				.append(appKey).toString();
		return sysPath;
	}

	@JavascriptInterface
	public boolean isAction() {
		return owner.handleUrlLoading;
	}

	@JavascriptInterface
	public void setAction(boolean aVal) {
		// Only in special mode can JavaScript change the flag; otherwise the call does nothing,
		// while isAction can always read it.
		if (owner.isSpecialMode())
			owner.handleUrlLoading = aVal;
	}

	final HtmlView owner;
}
