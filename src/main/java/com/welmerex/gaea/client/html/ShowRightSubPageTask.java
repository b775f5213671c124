package com.welmerex.gaea.client.html;

/**
 * Slides the right part of a group page in, with the transition type asked for.
 */
class ShowRightSubPageTask implements Runnable {

	private final HtmlPage2 page;

	private final int type;

	ShowRightSubPageTask(HtmlPage2 page, int type) {
		this.page = page;
		this.type = type;
	}

	public void run() {
		// Mirror of ShowLeftSubPageTask; type is passed on unchanged.
		page.switchToRight(type);
	}
}
