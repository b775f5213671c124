package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A key for the element that has the focus (HtmlElement.onKey).
 */
public class InputKeyEvent extends InputEvent {

	/**
	 * Type 213 is for the focused element. KeyEvent (211) is the one the page container passes to
	 * its sub-page.
	 */
	public InputKeyEvent() {
		super(213);
	}
}
