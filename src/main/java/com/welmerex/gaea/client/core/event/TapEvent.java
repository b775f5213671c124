package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A tap at (x, y), in the coordinates of the element that receives it.
 */
public class TapEvent extends InputEvent {

	public int x;
	public int y;

	public TapEvent() {
		// Type 208.
		super(208);
	}
}
