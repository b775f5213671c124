package com.welmerex.gaea.client.common;

/**
 * A position in pixels.
 */
public class Point2 {

	public int x;
	public int y;

	/**
	 * Starts at (0, 0).
	 */
	public Point2() {
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
