/*
 * Parses popmenu markup into a node tree and builds a PopMenuView over it. The test then checks
 * what the view reads from the markup and where positionMenu places the overlay relative to
 * measuredBounds. measureMenu runs first so that the overlay height is known, and that height is
 * kept to check the upward placement.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopMenuViewTest {

	private static PopMenuView menu(String markup) {
		HtmlParser parser = new HtmlParser(new HtmlPage("test", "", ""));
		parser.parse(markup);
		HtmlNode root = parser.getRoot();
		return new PopMenuView(root.getTagType() == 76 ? root : root.getChild(0));
	}

	@Test
	public void aMenuDropsBelowItsElementOrAboveWhenThereIsNoRoom() {
		// Loads the configuration so that getScreenHeight, used further down, has a value.
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		PopMenuView view = menu("<popmenu type=\"menu\"><menuitem caption=\"A\"/>"
				+ "<menuitem caption=\"B\" selected=\"true\"/><menuitem caption=\"C\" display=\"none\"/></popmenu>");
		assertEquals("menu", view.menuType);
		// The item with display none still counts as one of the three items, and selectedIndex 1
		// is item B.
		assertEquals(3, view.items.size());
		assertEquals(1, view.selectedIndex);

		view.measureMenu();
		int height = view.overlayRect.height;
		view.measuredBounds.set(10, 100, 50, 40);
		// measuredBounds is given as x, y, width and height, so the element ends at 100 + 40 = 140
		// and the menu starts right there, at the same x of 10.
		view.positionMenu();
		assertEquals(10, view.overlayRect.x);
		assertEquals(140, view.overlayRect.y);

		int screenHeight = AppConfig.getInstance().getScreenHeight();
		// Now the element's bottom is the screen's bottom, so the menu goes above it and ends at
		// its top: y = screenHeight - 20 - height.
		view.measuredBounds.set(10, screenHeight - 20, 50, 20);
		view.positionMenu();
		assertEquals(screenHeight - 20 - height, view.overlayRect.y);
	}
}
