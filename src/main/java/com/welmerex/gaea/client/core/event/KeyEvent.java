package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A key event the page container hands to its current sub-page.
 */
public class KeyEvent extends InputEvent {

	public KeyEvent() {
		// Type 211. InputKeyEvent's 213 goes to the focused element instead.
		super(211);
	}
}
