package com.welmerex.gaea.client.html;

/**
 * Closes the shown left part of a group page (a tap on the main strip beside it): back to main,
 * the left part shown while it slides out (type 4).
 */
class FinishLeftSlideTask implements Runnable {

	private final HtmlPage2 page;

	FinishLeftSlideTask(HtmlPage2 page) {
		this.page = page;
	}

	public void run() {
		// Both finish tasks make this same call with type 4.
		page.switchToMain(4);
	}
}
