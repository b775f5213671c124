package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Asks the window (module 0) to close page in the current app, or, when page is null, the
 * current page of the app.
 */
public class ClosePageEvent extends Request {

	/**
	 * Stays null unless set, and then the current page of the current app is closed.
	 */
	public HtmlPage page;

	public ClosePageEvent() {
		super(236);
	}
}
