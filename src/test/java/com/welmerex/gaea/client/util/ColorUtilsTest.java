/*
 * Checks how ColorUtils turns color text into ARGB ints and size text into pixels. Text that
 * cannot be read gives back the default passed in.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

	@Test
	public void parseColorReadsHexFormsNamesAndTransparent() {
		assertEquals(0xffff6e02, ColorUtils.parseColor("#FF6E02", 0));
		// Spaces are trimmed and each of the three short digits is doubled, abc becoming aabbcc,
		// with opaque alpha added.
		assertEquals(0xffaabbcc, ColorUtils.parseColor(" #abc ", 0));
		// Eight digits carry their own alpha, here 0x80.
		assertEquals(0x80102030, ColorUtils.parseColor("#80102030", 0));
		assertEquals(0xffff0000, ColorUtils.parseColor("red", 0));
		// The third argument allows transparent, which then reads as 0.
		assertEquals(0, ColorUtils.parseColor("transparent", 7, true));
		// unreadable or blank text, and transparent where it is not allowed, give the default
		assertEquals(-2, ColorUtils.parseColor("transparent", -2, false));
		assertEquals(-2, ColorUtils.parseColor("#12345", -2, false));
		assertEquals(-2, ColorUtils.parseColor("", -2));
		// applyAlpha puts 64 (0x40) in the alpha byte in place of ff.
		assertEquals(0x40ff0000, ColorUtils.applyAlpha(64, 0xffff0000));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizesScaleByDensityForDpAndZoomedPages() {
		// px stays as given, dp doubles, and a plain number with the last flag true doubles too;
		// em is not a size here, so the default -1 comes back.
		assertEquals(12, ColorUtils.parseSize("12px", -1, false));
		assertEquals(24, ColorUtils.parseSize("12dp", -1, false));
		assertEquals(24, ColorUtils.parseSize("12", -1, true));
		assertEquals(-1, ColorUtils.parseSize("1.2em", -1, false));
		// For fonts, em multiplies the base: 1.5 × 16 = 24; empty text keeps the base 16.
		assertEquals(24, ColorUtils.parseFontSize("1.5em", 16, false));
		assertEquals(13, ColorUtils.parseFontSize("small", 16, false));
		assertEquals(16, ColorUtils.parseFontSize("", 16, false));
	}
}
