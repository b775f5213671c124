package com.welmerex.gaea.client.html.view;

/**
 * Repaints a scroll view after its offset was set (scrollTo), on the UI thread.
 */
class ScrollRunnable implements Runnable {
	final ScrollableView view;

	ScrollRunnable(ScrollableView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Runs on the UI thread, so the repaint sees the offset that scrollTo already set.
		view.requestRepaint();
	}
}
