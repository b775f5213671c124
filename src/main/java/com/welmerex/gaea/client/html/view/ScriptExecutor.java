/*
 * A JavaScript bridge that hands a script to the page's script engine by posting a ScriptRunnable
 * to the main handler, not by running it on the calling thread.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.js.JScript;

class ScriptExecutor {
	final ExmobiWebView owner;
	
	ScriptExecutor(ExmobiWebView webview) 
	{
		owner=webview;
	}
    @JavascriptInterface
    public void executeScript(String script) {
        final JScript js = owner.getPage().scriptEngine;
        ViewUtils.mainHandler.post(new ScriptRunnable(ScriptExecutor.this,js,script));
    }
}
