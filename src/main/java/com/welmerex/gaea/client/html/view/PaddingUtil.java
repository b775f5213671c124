package com.welmerex.gaea.client.html.view;

/**
 * The space a view keeps free above and below its content: margin, border and padding together.
 */
public class PaddingUtil {

	public static int getTop(int margin, int border, int padding) {
		// Top and bottom use the same sum: margin 4, border 1 and padding 8 give 13.
		return margin + border + padding;
	}

	public static int getBottom(int margin, int border, int padding) {
		return margin + border + padding;
	}
}
