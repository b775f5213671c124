package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * An event of the page stack that the page container hands to its current sub-page.
 */
public class StackEvent extends Request {

	public StackEvent() {
		// Type 225.
		super(225);
	}
}
