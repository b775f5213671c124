/*
 * Runnable that, when executed, shows the captured page through its owning AppContext's showPage.
 */
package com.welmerex.gaea.client.base;

import com.welmerex.gaea.client.html.HtmlPage;

final class ShowPageTask implements Runnable {

	final AppContext owner;
	final HtmlPage page;

	ShowPageTask(AppContext a, HtmlPage p) {
		this.owner = a;
		this.page = p;
	}

	@Override
	public void run() {
		owner.showPage(page);
	}
}
