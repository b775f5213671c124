package com.welmerex.gaea.client.core.event;

/**
 * The text of the screen's editor, sent to the element it is bound to.
 */
public class PageUpdate {

	/**
	 * The editor's whole text, not a change to it.
	 */
	public String text;
}
