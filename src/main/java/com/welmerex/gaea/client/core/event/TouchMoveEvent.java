package com.welmerex.gaea.client.core.event;

/**
 * The finger moves to (x, y).
 */
public class TouchMoveEvent extends TouchEvent {

	public TouchMoveEvent() {
		// Type 202.
		super(202);
	}
}
