package com.welmerex.gaea.client.html;

/**
 * Closes the shown right part of a group page (a tap on the main strip beside it): back to main,
 * the right part shown while it slides out (type 4).
 */
class FinishRightSlideTask implements Runnable {

	private final HtmlPage2 page;

	FinishRightSlideTask(HtmlPage2 page) {
		this.page = page;
	}

	/**
	 * Both finish tasks make this same call with type 4.
	 */
	public void run() {
		page.switchToMain(4);
	}
}
