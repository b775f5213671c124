package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The item at index was chosen in a popup of options (type 16); it goes to the element that
 * opened the popup.
 */
public class SelectEvent extends Request {

	public int index;

	public SelectEvent() {
		// Type 16 is the result of an options popup. The element that opened it reads index.
		super(16);
	}
}
