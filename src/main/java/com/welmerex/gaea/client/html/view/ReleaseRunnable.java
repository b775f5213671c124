package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a released htmlview's web view out of the screen and destroys it; posted to the main
 * thread, which owns the views.
 */
class ReleaseRunnable implements Runnable {

	final HtmlView owner;

	ReleaseRunnable(HtmlView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A second run finds webView null and does nothing.
		if (owner.webView == null) {
			return;
		}
		ViewParent parent = owner.webView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(owner.webView);
		}
		// The view is destroyed only after it has left its parent.
		owner.webView.destroy();
		owner.webView = null;
	}
}
