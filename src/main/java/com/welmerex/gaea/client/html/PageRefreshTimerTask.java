package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.util.ViewUtils;

import java.util.TimerTask;

/**
 * The page's once-a-second timer (HtmlPage.startTimerTask). On the main thread it looks whether
 * the page is in front (the current page of the current app, or the shown part of a frame page)
 * and, when that changed, runs the page's activate or deactivate handling. page.activePage keeps
 * what was seen last: -1 nothing yet, 1 in front, 0 not; a page first seen in the background is
 * not deactivated.
 */
class PageRefreshTimerTask extends TimerTask {

	private final HtmlPage page;

	PageRefreshTimerTask(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// The timer thread only posts; the check and the activate handling run on the main thread.
		ViewUtils.handler.post(new Runnable() {
			public void run() {
				check(ViewUtils.getCurrentPage());
			}
		});
	}

	void check(HtmlPage front) {
		if (page.released) {
			// A released page stops its own timer on the next tick.
			cancel();
			return;
		}
		// A frame page in front whose current part is this page counts as in front.
		int state = front != null && (front == page || front.getCurrentPage() == page) ? 1 : 0;
		if (state == page.activePage) {
			return;
		}
		boolean first = page.activePage == -1;
		page.activePage = state;
		if (state == 1) {
			page.onActivate();
		} else if (!first) {
			page.onDeactivate();
		}
	}
}
