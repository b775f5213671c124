/*
 * When run, copies a Rect2 into the web view's AbsoluteLayout params and applies them again. A
 * null webView is skipped, and any exception, such as params of another layout type failing the
 * cast, is printed.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

class RectLayoutUpdater implements Runnable {
	final ExmobiWebView view;
	final Rect2 htmlRect;

	RectLayoutUpdater(ExmobiWebView webView2, Rect2 rect2) {
		this.view = webView2;
		this.htmlRect = rect2;
	}

	@Override
	public void run() {
		try {
			if (this.view.webView != null) {
				android.widget.AbsoluteLayout.LayoutParams lp = (android.widget.AbsoluteLayout.LayoutParams) this.view.webView
						.getLayoutParams();
				lp.x = this.htmlRect.x;
				lp.y = this.htmlRect.y;
				lp.width = this.htmlRect.width;
				lp.height = this.htmlRect.height;
				this.view.webView.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
