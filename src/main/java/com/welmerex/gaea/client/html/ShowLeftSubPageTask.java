package com.welmerex.gaea.client.html;

/**
 * Slides the left part of a group page in, with the transition type asked for.
 */
class ShowLeftSubPageTask implements Runnable {

	private final HtmlPage2 page;

	private final int type;

	ShowLeftSubPageTask(HtmlPage2 page, int type) {
		this.page = page;
		this.type = type;
	}

	public void run() {
		// type goes on unchanged; the swipe tasks always pass 1.
		page.switchToLeft(type);
	}
}
