package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * The refresh HtmlPage.scheduleRefresh queues: the page's refresh target is laid out and repainted,
 * and the page may queue the next refresh.
 */
class DelayedRefreshRunnable implements Runnable {

	private final HtmlPage page;

	DelayedRefreshRunnable(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Cleared before refreshing, so the page can queue another refresh while this one runs.
		page.scheduledRefresh = false;
		HtmlElement target = page.refreshTarget;
		// Nothing is refreshed once the page is released.
		if (target != null && !page.released) {
			target.refresh();
		}
	}
}
