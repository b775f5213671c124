package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * The event of the HtmlElement.onBack hook: the element drops the click its press armed, and
 * some elements open their caption link instead.
 */
public class BackEvent extends InputEvent {

	public BackEvent() {
		super(210);
	}
}
