package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Asks the window to have element paint itself again.
 */
public class RepaintRequest extends Request {

	public HtmlElement element;

	public RepaintRequest() {
		// Message type 152 is the same for every request; only element changes.
		super(152);
	}
}
