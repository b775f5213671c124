package com.welmerex.gaea.client.html.view;

/**
 * Like TopPaneRunnable, for a body whose content fits: the body scrolls back to its top as the
 * top pane's link runs.
 */
class TopPaneShortRunnable implements Runnable {
	final PullRefreshView view;

	TopPaneShortRunnable(PullRefreshView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Reset before the link runs, so the repaint shows the body at its top.
		view.scrollY = 0;
		if (view.topPane != null) {
			view.topPane.openLink();
		}
		view.requestRepaint();
	}
}
