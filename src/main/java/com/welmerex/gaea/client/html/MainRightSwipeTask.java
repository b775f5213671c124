package com.welmerex.gaea.client.html;

/**
 * A swipe to the right on the shown main part of a group page: the left part slides in.
 */
class MainRightSwipeTask implements Runnable {

	private final HtmlPage2 page;

	MainRightSwipeTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		// Swiping right on main brings the left part in, type 1.
		page.switchToLeft(1);
	}
}
