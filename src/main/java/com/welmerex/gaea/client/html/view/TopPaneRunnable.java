package com.welmerex.gaea.client.html.view;

/**
 * Runs the link of a body's top pull pane, pulled further than the pane is high and let go.
 */
class TopPaneRunnable implements Runnable {
	final PullRefreshView view;

	TopPaneRunnable(PullRefreshView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.topPane != null) {
			view.topPane.openLink();
		}
		// Repaints even without a pane, so the body let go is redrawn.
		view.requestRepaint();
	}
}
