/*
 * Parses one sheet holding a comment, an import, a media block, tag, class, compound, id and hover
 * rules. Then the tag, selector and id lookups and the inline style are merged in that order, so
 * later maps win, and the class lookups are checked on their own.
 */
package com.welmerex.gaea.client.html.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleParserTest {

	private static final String CSS = "/* page */ @import url(x.css); div { color:#111; margin:1 }\n"
			+ ".a { color:#222; width:10 } div.a { width:20 } p.a { width:30 } .a.b, .c { height:5 }\n"
			+ "@media print { div { color:#999 } }\n"
			+ "#x { color:#333 } div#x { height:7 } div:hover { color:#888 }";

	@Test
	public void anElementTakesTagThenClassThenIdThenInlineStylesOfTheRulesThatFitIt() {
		StyleParser sheet = new StyleParser();
		sheet.parse(CSS, false);
		// the order HtmlElement.loadStyleSheet merges them in
		HashMap style = new HashMap();
		style.putAll(sheet.getTagStyles("div"));
		style.putAll(sheet.getSelectorStyles("div.a"));
		style.putAll(sheet.getIdStyles("x"));
		// Inline values come back trimmed ("5px 6"), and a url holding ';' and ':' stays whole.
		StyleParser.parseInline("margin: 5px 6 ; background-image:url(data:image/png;base64,AA)", style, false);

		// The id rule comes last of the sheet lookups, so its #333 replaces div's #111.
		assertEquals("#333", style.get("color"));
		assertEquals("20", style.get("width"));
		assertEquals("5px 6", style.get("margin"));
		assertEquals("url(data:image/png;base64,AA)", style.get("background-image"));
		// None of the merged lookups brought a height: not div#x, and not the .a.b or .c rules.
		assertFalse(style.containsKey("height"));

		// class lookups take only the rules whose classes and tag the element has
		assertEquals("10", sheet.getSelectorStyles(".a").get("width"));
		assertEquals("30", sheet.getSelectorStyles("p.a").get("width"));
		HashMap multi = sheet.getClassStyles(new String[] { "b", "a" });
		assertEquals("5", multi.get("height"));
		assertEquals("10", multi.get("width"));
		// .c gets only its height, so the map has one entry.
		assertEquals(1, sheet.getClassStyles(new String[] { "c" }).size());
		// Tag lookups ignore case.
		assertEquals("#111", sheet.getTagStyles("DIV").get("color"));
	}
}
