package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;

/**
 * Asks a page to load its source again (HtmlPage.onRefresh).
 */
public class RefreshEvent extends Request {

	/**
	 * Has no fields: the page reloads from the source it already has.
	 */
	public RefreshEvent() {
		super(234);
	}
}
