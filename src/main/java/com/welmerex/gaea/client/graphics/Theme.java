package com.welmerex.gaea.client.graphics;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The default look of list items and labels: text and border colours, and the fonts, whose sizes
 * are given in points and scaled to the screen.
 */
public class Theme {

	public static final int defaultTextColor = 0xff000000;
	public static final int secondaryTextColor = 0xff666666;
	public static final int disabledTextColor = 0xff999999;
	public static final int disabledBackgroundColor = 0xffeeeeee;
	public static final int borderGrayColor = 0xffcccccc;

	/**
	 * One shared theme; get answers this instance.
	 */
	public static final Theme current = new Theme();

	public static Theme get() {
		return current;
	}

	/** A font of the given style bits (see IndicatorMetrics) and pixel size. */
	public IndicatorMetrics getFont(int style, int size) {
		// A new font on every call, each measured with its own paint.
		return new IndicatorMetrics(style, size);
	}

	/** The pixel size of a font of the given point size on this screen, honouring the user's font scale. */
	public int scaleFontSize(int size) {
		// Uses the system's display metrics. For example size 14 at density 2 with font scale 1
		// gives 28 pixels.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				Resources.getSystem().getDisplayMetrics()));
	}
}
