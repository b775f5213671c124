package com.welmerex.gaea.client.html;

/**
 * A swipe to the right on the shown right part of a group page: it slides out and main is shown.
 */
class RightSwipeTask implements Runnable {

	private final HtmlPage2 page;

	RightSwipeTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		// Same as the left swipe back: main returns with type 1.
		page.switchToMain(1);
	}
}
