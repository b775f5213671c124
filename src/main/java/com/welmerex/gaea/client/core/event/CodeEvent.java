package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * An element passes a code on to the window (HtmlElement.dispatchCode).
 */
public class CodeEvent extends Request {

	public int code;

	public CodeEvent() {
		super(221);
	}
}
