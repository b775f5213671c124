package com.welmerex.gaea.client.util;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Reads the colour, size and font-size values written in page markup and styles.
 */
public class ColorUtils {

	/**
	 * Parses "#rgb", "#rrggbb", "#aarrggbb", "transparent" or a colour name ("red", "gray"...) into
	 * an ARGB int; a colour without alpha is opaque. Blank or unreadable text gives def.
	 */
	public static int parseColor(String s, int def) {
		return parseColor(s, def, true);
	}

	/**
	 * As parseColor(s, def), but a fully transparent colour is only accepted when allowTransparent
	 * is set; otherwise it gives def (a pen or a text must stay visible).
	 */
	public static int parseColor(String s, int def, boolean allowTransparent) {
		if (s == null)
			return def;
		String v = s.trim().toLowerCase();
		if (v.length() == 0)
			return def;
		int color;
		if (v.equals("transparent")) {
			color = 0;
		} else if (v.charAt(0) == '#') {
			String hex = v.substring(1);
			if (!hex.matches("[0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8}"))
				return def;
			// A long is used because eight hex digits such as "ffffffff" exceed the int range.
			long n = Long.parseLong(hex, 16);
			if (hex.length() == 3) {
				int r = (int) (n >> 8) & 0xf;
				int g = (int) (n >> 4) & 0xf;
				int b = (int) n & 0xf;
				// Multiplying by 17 widens a nibble to a byte: f becomes 255 and 8 becomes 136, so
				// "#f80" is ff8800.
				color = Color.rgb(r * 17, g * 17, b * 17);
			} else if (hex.length() == 6) {
				// Six digits get full alpha.
				color = 0xff000000 | (int) n;
			} else {
				// The cast keeps the low 32 bits, which are aarrggbb as written.
				color = (int) n;
			}
		} else {
			try {
				color = Color.parseColor(v);
			} catch (IllegalArgumentException e) {
				return def;
			}
		}
		// This applies to "transparent" and to any "#00......" colour alike.
		if (Color.alpha(color) == 0 && !allowTransparent)
			return def;
		return color;
	}

	/** color with its alpha replaced by alpha (0..255, clamped). */
	public static int applyAlpha(int alpha, int color) {
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		// For example, applyAlpha(128, 0xff112233) gives 0x80112233.
		return (alpha << 24) | (color & 0x00ffffff);
	}

	/**
	 * Parses a length in pixels: "12", "12px", or "12dp"/"12dip" (scaled by the screen density).
	 * On a zoomed page plain and px values are scaled by the density too. Anything else gives def.
	 */
	public static int parseSize(String s, int def, boolean zoomed) {
		if (s == null)
			return def;
		String v = s.trim().toLowerCase();
		// On a zoomed page, plain and px values are scaled as dp values are.
		boolean dp = zoomed;
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		} else if (v.endsWith("dip")) {
			v = v.substring(0, v.length() - 3);
			dp = true;
		} else if (v.endsWith("dp")) {
			v = v.substring(0, v.length() - 2);
			dp = true;
		}
		double n;
		try {
			n = Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
		if (dp)
			n *= Resources.getSystem().getDisplayMetrics().density;
		// Rounds to the nearest pixel for positive values; 12dp at density 1.5 gives 18.
		return (int) (n + 0.5);
	}

	/**
	 * Parses a font size against the base size: "1.5em" is 1.5 times base, "large", "normal" and
	 * "small" are 1.5, 1 and 0.8 times base; other values are read as lengths by parseSize.
	 * Blank or unreadable text gives base.
	 */
	public static int parseFontSize(String s, int base, boolean zoomed) {
		if (s == null)
			return base;
		String v = s.trim().toLowerCase();
		double multiple;
		if (v.endsWith("em")) {
			try {
				multiple = Double.parseDouble(v.substring(0, v.length() - 2).trim());
			} catch (NumberFormatException e) {
				return base;
			}
		} else if (v.equals("large")) {
			multiple = 1.5;
		} else if (v.equals("normal")) {
			multiple = 1.0;
		} else if (v.equals("small")) {
			multiple = 0.8;
		} else {
			// base is passed as the default, so unreadable text still gives base.
			return parseSize(v, base, zoomed);
		}
		// For example, "1.5em" with a base of 14 gives 21.
		return (int) (multiple * base + 0.5);
	}
}
