package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Drops the queued events and requests aimed at target, whose page is going away.
 */
public class RemoveEventsRequest extends Request {

	/**
	 * Only events aimed at this element are dropped; those of other pages stay queued.
	 */
	public HtmlElement target;

	public RemoveEventsRequest() {
		super(124);
	}
}
