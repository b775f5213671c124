/*
 * Renders pages through ShownPage and checks their scripts against layout and painted pixels.
 * Script blocks run top to bottom before the body's onload. A tap runs an element's javascript:
 * href with this bound to the element's wrapper. Lookups by id, name and tag return wrappers whose
 * properties, innerHTML and style feed back into layout. After a change, draw() must run before
 * measuredBounds show it, so each test reads a bound before and after drawing.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.ShownPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page's scripts as the page runs them: its script blocks, its event handlers on a tap, and the
 * document, its element wrappers and their style changing what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScriptsTest {

	@Test
	public void scriptBlocksRunInOrderThenOnloadAndATapRunsItsHandler() {
		ShownPage p = new ShownPage("<html><head><script>var got = ['head'];</script>"
				+ "<script>function loaded() { got.push('onload'); } got.push('second');</script></head>"
				+ "<body onload=\"loaded()\"><div id=\"d\" href=\"javascript:got.push('tap ' + this.document)\">tap</div>"
				+ "<a id=\"broken\" href=\"javascript:nothing()\">broken</a></body></html>");
		// Both head blocks run before onload, in document order, so onload's push lands third.
		assertEquals("head,second,onload", p.js("got.join()"));
		p.tap(p.element("d"));
		// Inside the handler this is the element's wrapper, and its document property prints as a
		// JSDocumentValue.
		assertEquals("head,second,onload,tap [object JSDocumentValue]", p.js("got.join()"));
		// a handler that fails leaves the page and its scripts as they were
		p.tap(p.element("broken"));
		// Calling the undefined nothing() throws inside the script. Still, got keeps its four
		// entries and no exception reaches the test.
		assertEquals(4.0, p.js("got.length"));
	}

	@Test
	public void theDocumentFindsElementsAndItsChangesShowOnThePage() {
		ShownPage p = new ShownPage("<title>Notes</title>", "<div id=\"a\" name=\"n\">A</div><div name=\"n\">B</div>"
				+ "<input type=\"text\" name=\"n\" value=\"v\"/><div id=\"below\">below</div>");
		// the title its title bar shows
		assertEquals("Notes", p.js("document.title"));
		assertEquals("div", p.js("document.getElementById('a').objName"));
		assertNull(p.js("document.getElementById('none')"));
		// Both divs and the input share the name, in document order, which puts the input at index
		// 2. Rhino hands numbers back as Double, hence 3.0.
		assertEquals(3.0, p.js("document.getElementsByName('n').length"));
		assertEquals("v", p.js("document.getElementsByName('n')[2].value"));
		assertEquals(3.0, p.js("document.getElementsByTagName('div').length"));
		assertEquals("o", p.js("var o = document.createElement('option'); o.value = 'o'; o.value"));

		int y = p.element("below").measuredBounds.y;
		p.js("document.getElementById('a').innerHTML = '<div>1</div><div>2</div><div>3</div>'");
		p.draw();
		// Three stacked divs replacing one line of text make a taller, which pushes below down
		// once the page is redrawn.
		assertTrue(p.element("below").measuredBounds.y > y);
		assertEquals("<div>1</div><div>2</div><div>3</div>", p.js("document.getElementById('a').innerHTML"));
	}

	@Test
	public void styleChangesRedrawAndRelayoutTheElement() {
		ShownPage p = new ShownPage("", "<div id=\"a\" style=\"height:40px\">A</div><div id=\"b\">B</div>");
		Rect2 a = p.element("a").measuredBounds;
		int y = p.element("b").measuredBounds.y;
		p.js("var s = document.getElementById('a').style; s.backgroundColor = '#0000ff'");
		// The pixel at the centre of a's bounds must be opaque blue, so the style change reaches
		// the painted bitmap, not only the script value.
		assertEquals(0xFF0000FF, p.draw().getPixel(a.x + a.width / 2, a.y + a.height / 2));
		assertEquals("#0000ff", p.js("s.backgroundColor"));

		p.js("s.height = '80px'");
		p.draw();
		// Growing a from 40px to 80px moves b down by 40, within one pixel.
		assertEquals(y + 40, p.element("b").measuredBounds.y, 1);
		p.js("s.display = 'none'");
		p.draw();
		// With display none, a takes no space, so b moves up to where a began.
		assertEquals(a.y, p.element("b").measuredBounds.y);
	}

	@Test
	public void wrappersFollowTheElementTypeAndATableTakesRowsFromScript() {
		ShownPage p = new ShownPage("", "<table id=\"t\"><tr><td>a</td></tr></table><switch id=\"s\" checked=\"true\"/>"
				+ "<ediv id=\"e\">e</ediv><img id=\"i\" src=\"res:x.png\"/>");
		// Each tag gets its own wrapper type: table, switch, ediv and img map to four different JS
		// classes.
		assertEquals("[object JSTableValue] [object JSSwitchValue] [object JSEDivValue] [object JSImgValue]",
				p.js("['t', 's', 'e', 'i'].map(function (id) { return String(document.getElementById(id)); }).join(' ')"));
		assertEquals(true, p.js("document.getElementById('s').checked"));

		p.js("var t = document.getElementById('t'); var row = new TableRow(); var cell = new TableCell();"
				+ "cell.id = 'new'; cell.innerHTML = 'new cell'; row.insertCell(cell); t.insertRow(row)");
		p.draw();
		// rowSize comes back as a string: the markup's one row plus the inserted one.
		assertEquals("2", p.js("t.rowSize"));
		assertTrue(p.element("new").measuredBounds.height > 0);
		assertEquals(true, p.js("t.deleteRow(0)"));
		assertEquals("1", p.js("t.rowSize"));
		// quotes in a row's id and in its or its cell's background image stay in the new row
		p.js("var r = new TableRow(); r.id = \"it's\"; r.style.backgroundImage = 'url(\"x.png\")'; cell = new TableCell();"
				+ "cell.id = 'quoted'; cell.style.backgroundImage = 'url(\"y.png\")'; r.insertCell(cell); t.insertRow(r)");
		assertEquals("it's", p.js("r.id"));
		assertEquals("url(\"x.png\")", p.js("r.style.backgroundImage"));
		assertEquals("url(\"y.png\")", p.js("document.getElementById('quoted').style.backgroundImage"));
	}
}
