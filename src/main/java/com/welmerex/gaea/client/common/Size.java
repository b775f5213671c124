/*
 * Holds a pixel width and height in public fields; set copies another Size, and clear or reset
 * zero both.
 */
package com.welmerex.gaea.client.common;

/**
 * A width and a height in pixels.
 */
public class Size {

	public int width;
	public int height;

	public Size() {
	}

	/**
	 * Copies the values of s, which must not be null.
	 */
	public Size(Size s) {
		set(s);
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void set(Size s) {
		width = s.width;
		height = s.height;
	}

	public void setSize(Size s) {
		set(s);
	}

	public void clear() {
		width = 0;
		height = 0;
	}

	public void reset() {
		clear();
	}
}
