package com.welmerex.gaea.client.html.view;

/**
 * Ends the transition drawing of a remote slide page shown again without a reload: the page stops
 * drawing from its slide buffer and is drawn afresh.
 */
class StopRunnable implements Runnable {
	final SlidePageView page;

	StopRunnable(SlidePageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		// The flag and the buffer are cleared before the repaint, so it draws the page afresh
		// rather than the old slide buffer.
		page.setDrawFlag(false);
		page.bufferReady = false;
		page.requestRepaint();
	}
}
