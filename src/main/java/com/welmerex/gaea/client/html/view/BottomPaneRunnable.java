package com.welmerex.gaea.client.html.view;

/**
 * Runs the link of a body's bottom pull pane, pulled further than the pane is high and let go;
 * the body scrolls back to its end.
 */
class BottomPaneRunnable implements Runnable {
	final PullRefreshView view;

	BottomPaneRunnable(PullRefreshView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// The body scrolls back to its end; with 1000 of content in a 400 viewport this gives 400
		// - 1000 = -600.
		view.scrollY = view.viewportSize.height - view.contentSize.height;
		if (view.bottomPane != null) {
			view.bottomPane.openLink();
		}
		view.requestRepaint();
	}
}
