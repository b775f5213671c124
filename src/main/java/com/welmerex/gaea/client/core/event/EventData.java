package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Asks the page to remove the element child from parent.
 */
public class EventData extends Request {

	/**
	 * The element that child is removed from.
	 */
	public HtmlElement parent;
	public HtmlElement child;

	public EventData() {
		super(228);
	}
}
