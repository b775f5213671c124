package com.welmerex.gaea.handwriting;

/**
 * Told the pen colour chosen on a HandColorSelector when its OK is pressed.
 */
public interface SelectCallback {
	/**
	 * Called only on OK, not on every swatch tap; color is the swatch's ARGB value.
	 */
	void onColorSelected(int color);
}
