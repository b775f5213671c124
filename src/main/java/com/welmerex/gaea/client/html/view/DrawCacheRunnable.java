package com.welmerex.gaea.client.html.view;

/**
 * Draws a native component's view into its cached bitmap again; posted by the element when the
 * page has no native container to show the live view in.
 */
class DrawCacheRunnable implements Runnable {

	final NativeComponentView owner;

	DrawCacheRunnable(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Draws whatever state the owner's view has when this runs, not when it was posted.
		owner.drawToCache();
	}
}
