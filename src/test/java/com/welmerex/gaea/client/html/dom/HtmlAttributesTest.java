/*
 * Checks that HtmlAttributes reads values stored under numeric keys as ints, flags, colours or
 * text, with defaults; HtmlTagUtil's lookups of tag kinds by number; and HtmlEvent's equality.
 */
package com.welmerex.gaea.client.html.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlAttributesTest {

	@Test
	public void numberedValuesReadAsTextFlagsNumbersAndColours() {
		HtmlAttributes a = new HtmlAttributes();
		a.put(Integer.valueOf(336), "80%");
		a.put(Integer.valueOf(215), "TRUE");
		a.put(Integer.valueOf(222), "yes");
		a.put(Integer.valueOf(333), "#ff0000");
		a.put(Integer.valueOf(218), new HtmlEvent("x", (short) 2, "app"));
		// "80%" reads as 80.
		assertEquals(80, a.getInt(336, 0));
		assertEquals(7, a.getInt(404, 7));
		assertTrue(a.getBoolean(215, false));
		// "yes" is read as neither true nor false, so the default comes back either way.
		assertTrue(a.getBoolean(222, true));
		assertFalse(a.getBoolean(222, false));
		// The colour reads as an int with its alpha fully opaque.
		assertEquals(0xFFFF0000, a.getInt(333, 0, false));
		// An HtmlEvent is not text, so the default comes back.
		assertEquals("def", a.getString(218, "def"));
	}

	@Test
	public void theKindsOfTags() {
		assertEquals("unknown", HtmlTagUtil.getTagName(999));
		assertTrue(HtmlTagUtil.isBlockType(3));
		assertFalse(HtmlTagUtil.isBlockType(44));
		assertFalse(HtmlTagUtil.isContainerTag(21));
		assertTrue(HtmlTagUtil.isAutoHeight(45));
	}

	@Test
	public void linksWithTheSameTargetAreEqual() {
		HtmlEvent a = new HtmlEvent("script:close", (short) 1, "app");
		// The "script:" prefix is stripped from the target.
		assertEquals("close", a.script);
		// The third argument does not count for equality, but the short does.
		assertEquals(a, new HtmlEvent("script:close", (short) 1, "other"));
		assertFalse(a.equals(new HtmlEvent("script:close", (short) 2, "app")));
	}
}
