package com.welmerex.gaea.client.html.view;

/**
 * Lays a slide page out again and repaints it, posted to the UI thread after its content changed.
 */
class DeferredUpdateRunnable implements Runnable {
	final SlidePageView page;

	DeferredUpdateRunnable(SlidePageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Runs on the UI thread, after the change that posted it.
		page.relayout();
	}
}
