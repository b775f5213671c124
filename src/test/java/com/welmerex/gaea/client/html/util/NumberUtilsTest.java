/*
 * Checks NumberUtils, which takes CSS-like style properties through applyAttributes or setProperty
 * and answers getters that each receive a reference size and a default. Percentages resolve
 * against the reference size. Unset or unparseable values give back the default, and zoomed mode
 * scales some lengths. The tests run under the xhdpi density qualifier.
 */
package com.welmerex.gaea.client.html.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NumberUtilsTest {

	private static NumberUtils style(String... pairs) {
		// The arguments alternate name and value, for example "width", "50%".
		HashMap map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		NumberUtils s = new NumberUtils();
		s.applyAttributes(map);
		return s;
	}

	@Test
	public void sizesGiveTheDefaultUntilSetAndScaleWhenZoomed() {
		NumberUtils s = style("width", "50%", "height", "auto", "margin", "4 8", "margin-left", "1",
				"padding", "3", "border", "2px solid #f00", "border-top-width", "5");
		// No min-width was set, so the default -1 comes back.
		assertEquals(-1, s.getMinWidth(300, -1));
		// 50% of the 300 reference is 150; height auto gives back the default -1.
		assertEquals(150, s.getWidth(300, -1));
		assertEquals(-1, s.getHeight(300, -1));
		// The two-value margin sets top to 4 and right to 8, and the later margin-left replaces
		// only the left side with 1.
		assertEquals(4, s.getMarginTop(300, 0, 4));
		assertEquals(8, s.getMarginRight(300, 0, 4));
		assertEquals(1, s.getMarginLeft(300, 0, 4));
		// The border shorthand gives each side width 2; border-top-width then replaces only the
		// top with 5, and #f00 expands to opaque red.
		assertEquals(2, s.getBorderWidth(0));
		assertEquals(5, s.getBorderTop(0));
		assertEquals(2, s.getBorderLeft(0));
		assertEquals(0xffff0000, s.getBorderColor(0, false));
		s.setZoomed(true);
		// Padding 3 comes back as 6 once zoom is on.
		assertEquals(6, s.getPaddingBottom(-1));
		assertEquals(24, s.getFontSize(24, true));
		s.setProperty("font-size", "1.5em");
		// 1.5em against the 24 base gives 36.
		assertEquals(36, s.getFontSize(24, true));
		// 80% of 1080 is 864, while a word that is not a size gives the default.
		assertEquals(864, NumberUtils.parseDimension("80%", 1080, -1, true));
		assertEquals(-1, NumberUtils.parseDimension("wide", 1080, -1, true));
	}

	@Test
	public void alignmentsAndFontBitsReadTheirWords() {
		NumberUtils s = style("text-align", "center", "vertical-align", "bottom", "font-weight", "bold",
				"font-style", "italic");
		// center maps to 50 and bottom to 100; the unset horizontal alignment gives the default.
		assertEquals(50, s.getTextAlign(0));
		assertEquals(100, s.getAlignY(0));
		assertEquals(-1, s.getAlignX(-1));
		// bold and italic set bits 16 and 32 and replace the default 8, which stays only when no
		// font property is set.
		assertEquals(16 | 32, s.getFontStyle(8));
		assertEquals(8, new NumberUtils().getFontStyle(8));
	}

	@Test
	public void fillModesAreTheNumbersCanvas2DrawsBy() {
		NumberUtils s = style("background-fillmode", "repeat", "background-click-fillmode", "center");
		assertEquals(2, s.getFillMode(1));
		assertEquals(0, s.getPressedFillMode(1));
		s.setProperty("background-fillmode", "stretch");
		assertEquals(1, s.getFillMode(0));
		s.setProperty("background-fillmode", "2");
		assertEquals(2, s.getFillMode(0));
		s.setProperty("background-fillmode", "sideways");
		assertEquals(1, s.getFillMode(1));
	}
}
