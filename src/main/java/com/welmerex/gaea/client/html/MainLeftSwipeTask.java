package com.welmerex.gaea.client.html;

/**
 * A swipe to the left on the shown main part of a group page: the right part slides in.
 */
class MainLeftSwipeTask implements Runnable {

	private final HtmlPage2 page;

	MainLeftSwipeTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		// Swiping left on main brings the right part in, type 1.
		page.switchToRight(1);
	}
}
