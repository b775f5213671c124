package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A key pressed on the device: keyCode is the Android key code (4 back, 82 menu, 24/25 volume,
 * 19-23 the direction pad).
 */
public class BackKeyEvent extends InputEvent {

	/**
	 * Compare with the KeyEvent.KEYCODE_* constants, e.g. KEYCODE_BACK is 4.
	 */
	public int keyCode;

	public BackKeyEvent() {
		super(214);
	}
}
