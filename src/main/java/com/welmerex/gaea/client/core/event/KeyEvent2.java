package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * Sent by the screen's text editor when it closes: type is the type of the element block that
 * was edited, so the page can lay it out again.
 */
public class KeyEvent2 extends InputEvent {

	/**
	 * The edited block's type, which is separate from the event type 212 given to super.
	 */
	public int type;

	public KeyEvent2() {
		super(212);
	}
}
