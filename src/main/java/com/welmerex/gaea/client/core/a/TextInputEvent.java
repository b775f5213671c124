package com.welmerex.gaea.client.core.a;

/**
 * Text typed for the page's active element.
 */
public class TextInputEvent extends InputEvent {

	public TextInputEvent() {
		// Type 232. The typed text is not a field of this class.
		super(232);
	}
}
