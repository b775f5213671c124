package com.welmerex.gaea.client.graphics;

/**
 * Colours of states that are not part of a style.
 */
public class Palette {

	/** Background of a pressed list item: a light blue that stands out from the white page. */
	public static final int highlightColor = 0xffbbdefb;
}
