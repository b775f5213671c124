package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * An event for the current page of an app's stack, handled in the page's own context.
 */
public class PageContextEvent extends Request {

	public PageContextEvent() {
		// Type 237 is handled in the current page's own context. ParentPageEvent (238) goes to the
		// page under a popup.
		super(237);
	}
}
