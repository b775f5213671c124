package com.welmerex.gaea.client.core.event;

/**
 * The text of the screen's editor changed to text.
 */
public class TextChangeEvent {

	/**
	 * The whole new text, not only the part that changed.
	 */
	public String text;
}
