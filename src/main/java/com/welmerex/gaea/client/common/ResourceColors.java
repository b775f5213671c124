package com.welmerex.gaea.client.common;

/**
 * Built-in colours of the page elements, and the values that mark a style number as not set.
 */
public class ResourceColors {

	/** Marks an int style value (padding, border width) as not set. */
	public static final int NONE = -1;
	/** The "no particular value" of gravity and other int settings. */
	public static final int DEFAULT = 0;

	/** Default text colour: black on the white page. */
	public static final int defaultColor = 0xff000000;
	/**
	 * Same value as defaultColor. Colours are ARGB, with the alpha in the top byte.
	 */
	public static final int DEFAULT_COLOR = defaultColor;
	public static final int textColor = defaultColor;

	/** Page and map background. */
	public static final int BACKGROUND = 0xffffffff;
	/** Background of the hand-signature pad. */
	public static final int fillColor = 0xffffffff;

	/** Focus: drawn over a focused album picture and used as the text colour of a focused link. */
	public static final int focusColor = 0x800078d7;

	/** Scroll bars: half-transparent grey over the content. */
	public static final int SCROLLBAR_COLOR = 0x80808080;
	/**
	 * Both aliases take SCROLLBAR_COLOR's value; its 0x80 alpha makes it half transparent.
	 */
	public static final int scrollBarColor = SCROLLBAR_COLOR;
	public static final int scrollBar = SCROLLBAR_COLOR;

	/** Carousel page dots and titles: white over the pictures. */
	public static final int defaultIndicatorColor = 0xffffffff;
	/** Carousel title strip, drawn half transparent. */
	public static final int defaultTitleBackground = 0xff000000;
}
