/*
 * Carries a reloaded page, with an untyped data object beside it, as a request of type 123.
 */
package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * page has reloaded its source.
 */
public class PageReloadNotice extends Request {

	public HtmlPage page;
	public Object data;

	public PageReloadNotice() {
		super(123);
	}
}
