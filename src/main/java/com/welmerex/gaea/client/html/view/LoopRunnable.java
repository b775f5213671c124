package com.welmerex.gaea.client.html.view;

/**
 * Runs the repaint loop of a page swipe on its own thread, until the view stops loading.
 */
class LoopRunnable implements Runnable {
	final PullRefreshView view;

	LoopRunnable(PullRefreshView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Blocks the calling thread until the loop ends, so it must be run on a thread of its own.
		view.animationLoop();
	}
}
