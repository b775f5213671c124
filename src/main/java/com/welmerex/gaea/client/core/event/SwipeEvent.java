package com.welmerex.gaea.client.core.event;

/**
 * A swipe: direction is the key code of its way (21 left, 22 right), or -1 when it has none and
 * only current is set.
 */
public class SwipeEvent extends GestureEvent {

	/**
	 * Android's left and right direction-key codes, 21 and 22. -1 means only current is set.
	 */
	public int direction;

	public SwipeEvent() {
		super(207);
	}
}
