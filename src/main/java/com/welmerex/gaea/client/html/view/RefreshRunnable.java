package com.welmerex.gaea.client.html.view;

/**
 * One tick of a refresh header's timer, moved onto the UI thread: the header's handler repaints
 * it, or stops the ticks when its page is gone.
 */
class RefreshRunnable implements Runnable {
	final RefreshTimerTask task;

	RefreshRunnable(RefreshTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Only a message is sent here; the handler acts on it on its own thread.
		task.owner.handler.sendEmptyMessage(0);
	}
}
