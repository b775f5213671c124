package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Asks the window to show page again on the canvas of canvasType: reload it, or refresh it in
 * place (refreshOnly), keeping its scroll position (keepScroll); animated and type say how a page
 * just put on top is shown. target is the element concerned, null for the whole page.
 */
public class PageEvent extends Request {

	public HtmlPage page;
	/**
	 * Null for the whole page.
	 */
	public HtmlElement target;
	public int canvasType;
	public boolean reload;
	/**
	 * Refreshes without reloading. keepScroll decides whether the scroll position stays.
	 */
	public boolean refreshOnly;
	public boolean keepScroll;
	/**
	 * animated and type only matter for a page just put on top.
	 */
	public boolean animated;
	public int type;

	public PageEvent() {
		super(224);
	}
}
