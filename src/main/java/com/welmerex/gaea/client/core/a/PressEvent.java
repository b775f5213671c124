package com.welmerex.gaea.client.core.a;

/**
 * A press on the page at (x, y), in the coordinates of the element that receives it.
 */
public class PressEvent extends InputEvent {

	public int x;
	public int y;

	/**
	 * Type 231; TextInputEvent takes 232 under the same InputEvent base.
	 */
	public PressEvent() {
		super(231);
	}
}
