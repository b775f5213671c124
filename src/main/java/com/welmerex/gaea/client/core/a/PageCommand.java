package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Tells the window to attach page, or with back to go back one page.
 */
public class PageCommand extends Request {

	public HtmlPage page;
	/**
	 * When back is set, page is not used; the window goes back instead.
	 */
	public boolean back;

	public PageCommand() {
		super(122);
	}
}
