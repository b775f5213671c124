package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a released native component's view out of the screen and drops it; posted to the main
 * thread, which owns the views.
 */
class ReleaseViewRunnable implements Runnable {

	final NativeComponentView owner;

	ReleaseViewRunnable(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.view == null) {
			return;
		}
		// A view that was never added has no ViewGroup parent and is only dropped.
		ViewParent parent = owner.view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(owner.view);
		}
		// The view is only detached and dropped here, not destroyed.
		owner.view = null;
	}
}
