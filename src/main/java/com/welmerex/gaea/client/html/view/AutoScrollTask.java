package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;

/**
 * Repaints a carousel every 10 ms on its own thread while it is dragged; the carousel clears
 * autoScrollRunning (finger up or down, destroy) to stop it.
 */
class AutoScrollTask implements Runnable {
	final CarouselView view;

	AutoScrollTask(CarouselView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.autoScrollRunning = true;
		while (view.autoScrollRunning && !view.destroyed) {
			AppContext.invalidatePage(view.getPage());
			try {
				// This gives about 100 repaints a second while the carousel is dragged.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt also ends the loop, leaving autoScrollRunning as it is.
				return;
			}
		}
	}
}
