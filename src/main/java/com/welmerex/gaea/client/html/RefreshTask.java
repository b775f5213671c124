package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.util.ViewUtils;

import java.util.TimerTask;

/**
 * The group page's timer (HtmlPage2.onLoad starts it when a part has content waiting). On the
 * main thread each part's waiting content is loaded into it, an address (loadUrl) before markup
 * (loadData), and then the timer stops, as no part waits any more.
 */
class RefreshTask extends TimerTask {

	private final HtmlPage2 page;

	RefreshTask(HtmlPage2 page) {
		this.page = page;
	}

	@Override
	public void run() {
		ViewUtils.handler.post(new Runnable() {
			public void run() {
				loadWaiting();
			}
		});
	}

	void loadWaiting() {
		if (!page.released) {
			load(page.mainPage, "main");
			load(page.leftPage, "left");
			load(page.rightPage, "right");
		}
		// One run only: the task cancels itself, also for a released page.
		cancel();
	}

	private void load(HtmlPage part, String position) {
		if (part == null)
			return;
		String url = part.loadUrl;
		String data = part.loadData;
		// Cleared before loading so nothing loads twice; a part with both loads only the address.
		part.loadUrl = null;
		part.loadData = null;
		if (url != null && url.length() > 0)
			page.loadPageInto(part, position, url, 6);
		else if (data != null && data.length() > 0)
			page.loadPageHtml(part, position, data, 6);
	}
}
