package com.welmerex.gaea.client.core.event;

/**
 * The animations a page can close with; value is what a page's closeAnimation holds.
 */
public enum ExitAnim {
	/**
	 * Values 0 to 4 name the same motions as EnterAnim's. Number 5 fades out here and fades in
	 * there.
	 */
	SWITCH_SLIDELEFT(0), SWITCH_SLIDERIGHT(1), SWITCH_SLIDETOP(2), SWITCH_SLIDEBOTTOM(3), SWITCH_ZOOM(4), SWITCH_FADEOUT(5);

	public final int value;

	ExitAnim(int value) {
		this.value = value;
	}
}
