package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The event HtmlPage.onElementEvent hands to its root element.
 */
public class ElementEvent extends Request {

	public ElementEvent() {
		// Type 233. The events in this package use 231 to 235, one type each.
		super(233);
	}
}
