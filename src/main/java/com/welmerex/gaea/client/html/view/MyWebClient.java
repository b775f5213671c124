/*
 * Routes a WebView's link clicks, load errors and certificate errors back to the owning HtmlView.
 * Clicks are claimed in shouldOverrideUrlLoading and split by scheme and the view's flags: script
 * links go to page2 as events, special-mode or in-view links set pageUrl, localUrl and isLocalPage
 * before loadTarget, and other links open in an external ACTION_VIEW activity. Load errors show an
 * alert whose OK button goes through OkListener.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.util.ViewUtils;

public class MyWebClient extends WebViewClient {
	final HtmlView htmlView;
	public MyWebClient(HtmlView view){
		this.htmlView=view;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if ((htmlView.webView != null) && htmlView.getPage().bridgeEnabled) {
		}
			
		}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
		// Title and button text are looked up by resource name at run time through ViewUtils, not
		// through compiled R constants.
		alertDialog.setTitle(ViewUtils.getResourceId(view.getContext(),"R.string.exmobi_res_msg_tip"));
		alertDialog.setMessage(description);
		alertDialog.setButton(view.getContext().getText(ViewUtils.getResourceId(view.getContext(),"R.string.exmobi_ok")),
				new OkListener(this,alertDialog));
		alertDialog.show();
	}

	/*reject pages with certificate errors*/ 
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    // Cancelling stops the load, so a page with any certificate error is never shown.
	    handler.cancel(); 
	}   
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if(htmlView.handleUrlLoading){
			
			if (url.startsWith("script:")) {
				// The link is opened only when the created event has a non-empty script; otherwise
				// the click does nothing.
				HtmlEvent link = htmlView.createLink(url, "", "", ViewUtils.getTarget("_black"));
				if (link != null)
					if (link.script != null && link.script.length() > 0) {
						htmlView.page2.openLink(link, null,false, AppContext.getContext());
					}
			} else if(htmlView.isSpecialMode()){
				
				htmlView.pageUrl = url;
				htmlView.localUrl = htmlView.resolveLink(url);
				if(htmlView.localUrl.contains("http")||htmlView.localUrl.contains("cache@"))
					{htmlView.isLocalPage=false;}
				else
					{htmlView.isLocalPage=true;}
				
				htmlView.loadTarget(url);
				
			}else if (htmlView.openInWebView) {
				// load the link in this web view
				htmlView.pageUrl = url;
				htmlView.localUrl = htmlView.resolveLink(url);
				if(htmlView.localUrl.contains("http")||htmlView.localUrl.contains("cache@"))
				{htmlView.isLocalPage=false;}
			else
				{htmlView.isLocalPage=true;}
			
			htmlView.loadTarget(url);
				
			}else{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					Activity activity = AppContext.getActivity();
					activity.startActivity(intent);
				} catch (Exception e) {

				}
				
			}
			
		} // handleUrlLoading
		// Every path returns true, so the WebView never loads the URL itself, even when
		// handleUrlLoading is false.
		return true;
	}
	
}
