package com.welmerex.gaea.client.core.event;

/**
 * Space in pixels on each side of an element's content (its margins).
 */
public class ScrollOffset {

	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * All four sides start at 0.
	 */
	public ScrollOffset() {
	}

	/**
	 * Arguments go left, top, right, bottom. Swapping them puts a margin on the wrong side.
	 */
	public ScrollOffset(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
