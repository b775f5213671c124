package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * A media event that the window hands to the current page and the page to its elements.
 */
public class MediaEvent extends Request {

	public MediaEvent() {
		// Type 226. It carries no data of its own.
		super(226);
	}
}
