package com.welmerex.gaea.client.common;

/**
 * A point of a touch or a shape, with a value slot that some callers use to hand back a colour
 * found while reading a style.
 */
public class TouchPoint {

	public int x;
	public int y;
	/**
	 * Neither constructor sets it, so it starts at 0.
	 */
	public int value;

	public TouchPoint() {
	}

	public TouchPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
