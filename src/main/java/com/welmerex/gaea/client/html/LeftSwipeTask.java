package com.welmerex.gaea.client.html;

/**
 * A swipe to the left on the shown left part of a group page: it slides out and main is shown.
 */
class LeftSwipeTask implements Runnable {

	private final HtmlPage2 page;

	LeftSwipeTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		// Transition type 1, the one every swipe task passes on.
		page.switchToMain(1);
	}
}
