/*
 * Runnable that, each time it runs, creates a fresh MenuEvent for the stored HtmlPage with a null
 * target and posts it to the engine obtained from AppContext.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.HtmlPage;

class EventDispatchTask implements Runnable {
	final BlockView owner;

	final HtmlPage htmlView;

	EventDispatchTask(BlockView owner, HtmlPage htmlView) {
		this.owner = owner;
		this.htmlView = htmlView;
	}

	@Override
	public void run() {
		MenuEvent event = new MenuEvent();
		event.target = null;
		event.page = htmlView;
		AppContext.getEngine().postEvent(event);
	}
}
