/*
 * When run, removes AppContext's overlay view from its container and clears the reference.
 */
package com.welmerex.gaea.client.base;

class RemoveOverlayTask implements Runnable {
	final AppContext owner;

	RemoveOverlayTask(AppContext a) {
		this.owner = a;
	}

	@Override
	public void run() {

		owner.overlayContainer.removeView(owner.overlayView);
		owner.overlayView = null;
	}
}
