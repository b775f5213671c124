package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;

/**
 * Base of the events a user's input makes (touches, gestures, keys, text), which the window hands
 * to the current page and the page to its elements.
 */
public class InputEvent extends Request {

	public InputEvent(int type) {
		// Subclasses pass their own type: 231 for presses, 232 for text.
		super(type);
	}
}
