package com.welmerex.gaea.client.graphics;

/**
 * Screen orientation modes of a page.
 */
public class ScreenMode {

	/** No mode of its own: the page follows the device. */
	public static final int DEFAULT = 0;
}
