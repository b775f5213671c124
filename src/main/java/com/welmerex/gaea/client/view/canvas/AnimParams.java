package com.welmerex.gaea.client.view.canvas;

/**
 * Where a page is drawn during a page animation: moved by offsetX/offsetY and scaled by scale
 * (1 = its own size). mode 1 marks the last frame, after which the page is drawn normally.
 */
public class AnimParams {
	public int offsetX;
	public int offsetY;
	/**
	 * With scale 1 and both offsets 0, the page is drawn in its own place at its own size.
	 */
	public float scale = 1.0F;
	public int mode;
}
