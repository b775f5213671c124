/*
 * Builds a TabbarView from parsed tabbar markup and checks how appendHtml, setInnerHtml and
 * removeLayer change its cells and selectedIndex. parse hands the parser's root straight to the
 * view.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabbarViewTest {

	static HtmlNode parse(String markup) {
		HtmlParser parser = new HtmlParser(new HtmlPage("test", "", ""));
		parser.parse(markup);
		return parser.getRoot();
	}

	private static String id(TabbarView bar, int i) {
		// Each cell is read as an ElementState whose id is the tab's id attribute.
		return ((ElementState) bar.cells.get(i)).id;
	}

	@Test
	public void tabsAddedBeforeTheSelectedOneMoveTheSelection() {
		TabbarView bar = new TabbarView(parse("<tabbar><tab id=\"a\" text=\"A\"/>"
				+ "<tab id=\"b\" text=\"B\" selected=\"true\"/></tabbar>"));
		assertEquals(2, bar.cells.size());
		assertEquals(1, bar.selectedIndex);

		// Index 0 inserts c and d in front of a, so the selected b moves from 1 to 3 and
		// selectedIndex follows it.
		assertTrue(bar.appendHtml("<tab id=\"c\"/><tab id=\"d\"/>", 0));
		assertEquals("c", id(bar, 0));
		assertEquals("b", id(bar, 3));
		assertEquals(3, bar.selectedIndex);

		// Index -1 appends at the end, and the new tab's selected attribute moves the selection to
		// it at 4.
		assertTrue(bar.appendHtml("<tab id=\"e\" selected=\"true\"/>", -1));
		assertEquals("e", id(bar, 4));
		assertEquals(4, bar.selectedIndex);
		// Markup with no tabs adds nothing and reports false.
		assertFalse(bar.appendHtml("", -1));
	}

	@Test
	public void innerHtmlReplacesTheTabsAndAShownPageSelectsItsTab() {
		TabbarView bar = new TabbarView(parse("<tabbar><tab id=\"a\" selected=\"true\"/></tabbar>"));
		bar.setInnerHtml("<tab id=\"x\"/><tab id=\"y\"/>");
		assertEquals("<tab id=\"x\"/><tab id=\"y\"/>", bar.getInnerHtml());
		assertEquals("y", id(bar, 1));
		// None of the replacing tabs is marked selected, so selectedIndex is -1.
		assertEquals(-1, bar.selectedIndex);

		bar.removeLayer(1);
		// removeLayer(1) selects tab 1; index 5 is past the two tabs, so it leaves the selection
		// where it is.
		assertEquals(1, bar.selectedIndex);
		bar.removeLayer(5);
		assertEquals(1, bar.selectedIndex);
	}
}
