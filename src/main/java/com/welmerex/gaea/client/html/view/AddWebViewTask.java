/*
 * Runnable that places the ScreenView's amapView at the absolute position and size in params, and,
 * unless gmapViewHidden is set, shows, styles and focuses it.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;

class AddWebViewTask implements Runnable {
	final ScreenView view;
	final android.widget.AbsoluteLayout.LayoutParams params;

	AddWebViewTask(ScreenView view,
			android.widget.AbsoluteLayout.LayoutParams params) {
		this.view = view;
		this.params = params;
	}

	public void run() {
		// A new LayoutParams is built from params so that amapView gets its own instance.
		android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(
				params.width, params.height, params.x, params.y);
		// The dirty flag records that amapView was already added, so later runs only update its
		// layout and do not add it again.
		if (view.dirty != true) {
			view.dirty = true;
			view.addView(view.amapView, layoutParams);
		}
		if (view.gmapViewHidden != true) {
			view.amapView.setLayoutParams(layoutParams);
			view.amapView.setVisibility(View.VISIBLE);
			view.amapView
					.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			view.amapView.requestFocus();
		}
	}
}
