package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * The soft keyboard is up over an input at (x, y, width, height) in the block of type viewType;
 * the block shifts its content so the input stays above the keyboard. initial is true for the
 * first event of an editing session.
 */
public class KeyboardShowEvent extends Request {

	public int viewType;
	/**
	 * True only for the first event of an editing session.
	 */
	public boolean initial;
	/**
	 * The input's rect. Its bottom is y + height: with y 1100 and height 80 it ends at 1180, which
	 * is 30 px under a keyboardTop of 1150.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	// screen y of the keyboard's top edge: the readers take it from the screen height to get the
	// room the keyboard takes
	public int keyboardTop;

	public KeyboardShowEvent() {
		super(217);
	}
}
