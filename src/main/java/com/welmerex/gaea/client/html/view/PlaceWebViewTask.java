/*
 * Places a page's web view in the screen view at the page's bounds: added with new absolute layout
 * params the first time, moved and resized through its existing params afterwards.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.engine.PageState;

class PlaceWebViewTask implements Runnable {
	final ScreenView view;
	final PageState info;

	PlaceWebViewTask(ScreenView view, PageState info) {
		this.view = view;
		this.info = info;
	}

	public void run() {
		if (info.webInfo.webView != null) {
			// ScreenView.showWebView tags the view: active is "web view hidden", pending "redraw due"
			ScreenState hw = (ScreenState) info.webInfo.webView
					.getTag();
			// Only a view that is neither hidden nor awaiting a redraw is placed; otherwise it
			// keeps its old place.
			if (hw.pending == false && hw.active == false) {
				info.webInfo.webView
						.setId(90011);
				int w = info.bounds.width;
				int h = info.bounds.height;
				int x = info.bounds.x;
				int y = info.bounds.y;
				AbsoluteLayout.LayoutParams blay = (AbsoluteLayout.LayoutParams) info.webInfo.webView
						.getLayoutParams();
				// Null params means the view is not yet in a layout, so it is added rather than
				// moved.
				if (blay == null) {
					AbsoluteLayout.LayoutParams lay = new AbsoluteLayout.LayoutParams(
							w, h, x, y);
					view.addView(
							info.webInfo.webView, lay);
				} else {
					blay.x = x;
					blay.y = y;
					blay.width = w;
					blay.height = h;
					info.webInfo.webView
							.setLayoutParams(blay);
				}
			}
		}
	}
}
