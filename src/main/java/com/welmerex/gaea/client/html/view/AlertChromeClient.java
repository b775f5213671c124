/*
 * Replaces the page's JavaScript alert with a native dialog that shows the alert message under the
 * localized "exmobi_res_msg_tip" title. The same JsResult goes to the OK, cancel and key
 * listeners.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmerex.gaea.client.common.ResourceUtil;

class AlertChromeClient extends WebChromeClient 
{
	  final ExmobiWebView owner;
	  final Context context;
	  AlertChromeClient(ExmobiWebView webView, Context context) 
	  {
		owner=webView;
		this.context=context;
	  }
	  

		  @Override
		  public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
		  {
			  String strOK = ResourceUtil.getString("exmobi_res_msg_tip", context);
			  AlertDialog.Builder b = new AlertDialog.Builder(context);
			  b.setMessage(message);
			  b.setTitle(strOK);
			  b.setCancelable(true);
			  b.setPositiveButton(android.R.string.ok, new AlertOkListener(this, result));
			  b.setOnCancelListener(new AlertCancelListener(this, result));
			  b.setOnKeyListener(new AlertKeyListener(this, result));
			  b.create();
			  b.show();
			  // Returning true tells WebView not to show its own dialog, so the page waits until
			  // the JsResult is answered.
			  return true;
		  }
		  

		  @Override
		  public void onProgressChanged(WebView view, int newProgress)
		  {
			  super.onProgressChanged(view, newProgress);
		  }
}
