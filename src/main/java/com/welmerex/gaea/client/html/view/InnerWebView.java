/*
 * A WebView that turns its own visibility changes into "onstop" (GONE) or "onstart" (VISIBLE) DOM
 * events on owner.webView's document. A change is dropped when it repeats this view's last
 * visibility within 1500 ms of the previous dispatch. The dispatch time is kept on the owner, and
 * the last visibility is kept here.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

class InnerWebView extends WebView
{
	final ExmobiWebView owner;
	/**
	 * -1 matches no visibility constant, so the first change this view sees is never treated as a
	 * repeat.
	 */
	private int lastVisibility = -1;
	InnerWebView(ExmobiWebView webview, Context context) 
	{
		super(context);
		owner=webview;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		Log.e("webview"+owner.webView.hashCode(), "onVisibilityChanged+"+visibility);
		
		long curTime = System.currentTimeMillis();
		if(owner.lastVisibilityTime==-1) {
			//首次变化直接分发
		}
		else {
			//距上次分发不足1500毫秒且可见状态未变时不再分发
			if(curTime-owner.lastVisibilityTime<1500 && visibility==lastVisibility){
				return ;
			}
		}

		
		// Other values, such as INVISIBLE, dispatch nothing but still update the time and
		// lastVisibility below. For example, VISIBLE at 0 ms followed by VISIBLE at 1000 ms is
		// dropped, while a repeat at 1600 ms is dispatched.
		if(visibility==WebView.GONE) {
			owner.webView.loadUrl("javascript:"+"var e = document.createEvent('HTMLEvents');" +
					"var evt = 'onstop';"+
					"e.initEvent(evt, false, true);"+
					"document.dispatchEvent(e);");  
		}
		else if(visibility==WebView.VISIBLE){
			owner.webView.loadUrl("javascript:"+"var e = document.createEvent('HTMLEvents');" +
					"var evt = 'onstart';"+
					"e.initEvent(evt, false, true);"+
					"document.dispatchEvent(e);");  
		}
		
		owner.lastVisibilityTime = System.currentTimeMillis();
		lastVisibility = visibility;

	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

}
