package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The soft keyboard is down: the block of type viewType undoes the shift it made for it.
 */
public class KeyboardHideEvent extends Request {

	/**
	 * The block whose type this is undoes its shift.
	 */
	public int viewType;

	public KeyboardHideEvent() {
		super(218);
	}
}
