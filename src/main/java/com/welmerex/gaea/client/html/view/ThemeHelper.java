package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.graphics.Palette;

/**
 * Theme values for a div's first draw. The theme sets no div backgrounds, images, patterns,
 * opacity or auto size of its own, so each value the div already has is kept; only the pressed
 * colour of link items (types 29 and 31) comes from the theme.
 */
public class ThemeHelper {

	public static boolean resolveAutoSize(boolean autoSize) {
		return autoSize;
	}

	public static int resolveBackground(int background) {
		return background;
	}

	public static int resolveImage(int image, boolean container) {
		return image;
	}

	public static float resolveAlpha(float alpha) {
		return alpha;
	}

	public static int getItemColor() {
		return Palette.highlightColor;
	}

	public static int resolvePattern(int pattern, boolean container) {
		return pattern;
	}
}
