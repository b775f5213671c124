package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * An event for the page beneath a popup: a popup on top of the stack is dropped and the page
 * under it handles the event.
 */
public class ParentPageEvent extends Request {

	public ParentPageEvent() {
		// Type 238, next to PageContextEvent's 237, which stays with the current page.
		super(238);
	}
}
