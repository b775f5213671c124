/*
 * Exercises HtmlParser, which turns markup into a tree of HtmlNode objects whose tags and known
 * attributes are keyed by integers. The tests parse a whole page with parse(String), a fragment
 * with setSource followed by parse(), and a file with load(path). Each test then walks the result
 * through getRoot, getBody, getChild and attribute lookups. One parser instance is reused within a
 * test, so getRoot and getBody report the latest parse or load.
 */
package com.welmerex.gaea.client.html.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.gaea.client.html.dom.HtmlNode;

@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; the GBK page file is
	 * written into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One page covers many cases: a declaration, a doctype, an uppercase HTML tag, CDATA inside a
	 * script, an entity in script text, a comment, unquoted and valueless attributes, a
	 * self-closed img, a bare br, an unknown nested tag and an unclosed p.
	 */
	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE html>\n<HTML screenmode=\"landscape\">\n"
			+ " <head>\n  <style>div.a { color:#f00 }</style>\n"
			+ "  <script><![CDATA[if (a < b && c) go();]]> var s = 1 &lt; 2; if (x<y) z();</script>\n"
			+ " </head>\n <!-- a comment -->\n"
			+ " <body onload='init()'>\n  <div id=box class=\"a b\" disabled>\n"
			+ "   Tom &amp; Jerry\n   <img src=\"res:p.png\"/><br>\n"
			+ "   <a href=\"x.xhtml\">go <b>on</b></a>\n  </div>\n"
			+ "  <p>one<p>two\n </body>\n</html>";

	private static String text(HtmlNode n) {
		// Reads the string under attribute key 201, or null if it is absent; the assertions below
		// find style, script, text-run and link text there alike.
		return n.getAttributes().getString(201, null);
	}

	@Test
	public void readsAPageIntoNodesWithNumberedTagsAndAttributes() {
		HtmlParser p = new HtmlParser();
		assertTrue(p.parse(PAGE));
		HtmlNode html = p.getRoot();
		assertEquals(1, html.getTagType());
		assertEquals("landscape", html.getAttributes().getString(404, ""));
		HtmlNode head = html.getChild(0);
		// The comment and the white space between head and body add no child, so html holds only
		// head and body.
		assertEquals(2, html.getChildCount());
		assertEquals(88, head.getChild(0).getTagType());
		assertEquals("div.a { color:#f00 }", text(head.getChild(0).getChild(0)));
		// The CDATA content is kept as is, including its < and &&, while the &lt; outside it is
		// decoded; both parts join into one text.
		assertEquals("if (a < b && c) go(); var s = 1 < 2; if (x<y) z();", text(head.getChild(1).getChild(0)));

		HtmlNode body = p.getBody();
		assertEquals(3, body.getTagType());
		assertEquals("init()", body.getAttributes().getString(317, ""));
		HtmlNode div = body.getChild(0);
		assertEquals("box", div.getAttributes().getString(228, ""));
		assertEquals("a b", div.getAttributes().getString(203, ""));
		// The valueless disabled attribute reads as true.
		assertTrue(div.getAttributes().getBoolean(215, false));
		// text runs: tag 45, no name, white space made one space, trimmed at the element ends
		assertEquals(45, div.getChild(0).getTagType());
		assertNull(div.getChild(0).getTagName());
		// &amp; is decoded, and the white space before the img is kept as one trailing space.
		assertEquals("Tom & Jerry ", text(div.getChild(0)));
		assertEquals("res:p.png", div.getChild(1).getAttributes().getString(253, ""));
		assertEquals(84, div.getChild(2).getTagType());
		// a link shows its text as its value; the unknown tag b has no number
		HtmlNode a = div.getChild(3);
		assertEquals("go ", text(a));
		assertEquals(0, a.getChild(1).getTagType());
		assertEquals("b", a.getChild(1).getTagName());
		// getText rebuilds the element's markup from the tree instead of returning only its text.
		assertEquals("<a href=\"x.xhtml\">go <b>on</b></a>", a.getText());
		// an unclosed p ends with its parent
		assertEquals(2, body.getChildCount());
		// The second p becomes a child of the first, so its text is one level deeper: body child 1
		// is the first p, its child 1 is the second p, and that node's child 0 is the text.
		assertEquals("two", text(body.getChild(1).getChild(1).getChild(0)));
	}

	@Test
	public void fragmentsAndFilesGiveTheirRoot() throws Exception {
		HtmlParser p = new HtmlParser();
		// A fragment with no html element gets a root of tag 0 that holds both td elements, and
		// getBody falls back to that root.
		p.setSource("<td class=x/><td>b</td>");
		HtmlNode top = p.parse();
		assertEquals(0, top.getTagType());
		assertEquals(2, top.getChildCount());
		assertEquals("x", top.getChild(0).getAttributes().getString(203, ""));
		assertEquals(0, top.getChild(0).getChildCount());
		assertEquals(top, top.getChild(1).parent);
		assertEquals(top, p.getBody());
		// A blank path and a comment-only string both fail, and the methods report this with
		// false.
		assertFalse(p.load("  "));
		assertFalse(p.parse("<!-- nothing -->"));

		File f = tmp.newFile("page.xhtml");
		FileOutputStream out = new FileOutputStream(f);
		// The declaration and the bytes both use GBK, so the two CJK characters come back
		// unchanged only if the declared charset is honoured.
		out.write("<?xml version=\"1.0\" encoding=\"GBK\"?><html><body>\u4e2d\u6587</body></html>".getBytes("GBK"));
		out.close();
		assertTrue(p.load(f.getPath()));
		assertEquals("\u4e2d\u6587", text(p.getBody().getChild(0)));
		assertFalse(p.load(f.getPath() + ".missing"));

		// an attribute without a number is kept by name (a native component reads them so)
		p.parse("<nativecomponent type=chart Max-Value=\"9\"/>");
		assertEquals("chart", p.getRoot().getAttributes().get("type"));
		assertEquals("9", p.getRoot().getAttributes().get("max-value"));
		// Attribute names are lowercased, and the key order here follows the source order.
		assertEquals("[type, max-value]", p.getRoot().getAttributes().keySet().toString());
	}

	@Test
	public void nodesMadeInCodeAndRebuiltMarkup() {
		HtmlParser p = new HtmlParser();
		p.parse("<div><INPUT name=q value=\"a&quot;b\"/></div>");
		HtmlNode div = p.getRoot();
		// A node built by hand is not linked into the tree by its constructor; the test appends it
		// to children itself.
		HtmlNode n = new HtmlNode(p, div, 0, 0);
		n.tagName = "item";
		n.tagType = 26;
		n.getAttributes().put(Integer.valueOf(253), "x<y");
		div.children.add(n);
		// Key 253 is written as src with < escaped, and a childless node closes itself.
		assertEquals("<item src=\"x&lt;y\"/>", n.getText());
		// toHtml lowercases INPUT, quotes the unquoted value, keeps &quot; escaped and includes
		// the appended node.
		assertEquals("<div><input name=\"q\" value=\"a&quot;b\"/><item src=\"x&lt;y\"/></div>", div.toHtml());
		assertTrue(n.generateId() != div.getChild(0).id);
		// Trims both ends and collapses each run of spaces, newlines and tabs into a single space.
		assertEquals("a b", HtmlParser.normalize("  a \n\t b "));
	}
}
