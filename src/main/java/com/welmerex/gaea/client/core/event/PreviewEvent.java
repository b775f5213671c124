package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The event of the HtmlElement.onPreview hook.
 */
public class PreviewEvent extends Request {

	public PreviewEvent() {
		// Type 215, the event of HtmlElement.onPreview.
		super(215);
	}
}
