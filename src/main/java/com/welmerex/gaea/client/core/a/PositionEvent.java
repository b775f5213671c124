package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The event HtmlPage.onPositionEvent hands to its root block.
 */
public class PositionEvent extends Request {

	public PositionEvent() {
		// Type 235, the last of the event types 231 to 235 here.
		super(235);
	}
}
