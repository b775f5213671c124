package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can open with; value is what a page's openAnimation holds.
 */
public enum EnterAnim {
	/**
	 * value, not ordinal, is what openAnimation holds. A new constant needs its own number.
	 */
	SWITCH_SLIDELEFT(0), SWITCH_SLIDERIGHT(1), SWITCH_SLIDETOP(2), SWITCH_SLIDEBOTTOM(3), SWITCH_ZOOM(4), SWITCH_FADEIN(5);

	public final int value;

	EnterAnim(int value) {
		this.value = value;
	}
}
