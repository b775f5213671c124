/*
 * Exercises the static helpers of ViewUtils, one group per test. The groups are path and URL
 * resolution against the client root, number and list parsing, XML escaping with target, animation
 * and status parsing, text encodings and times, and rectangle fitting with unit conversion. setUp
 * loads the configuration before each test, so root holds the folder that the path expectations
 * are built on.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.EnterAnim;
import com.welmerex.gaea.client.core.event.ExitAnim;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of ViewUtils' own members: paths, parsing, targets and animations, encodings, sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

	/**
	 * The client root path. The expectations append apps/ or data/ directly to it, so it ends with
	 * a separator.
	 */
	private String root;

	@Before
	public void setUp() {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		root = AppConfig.getRootPath();
	}

	@Test
	public void pathsFollowTheClientLayout() {
		// bare folder names are folders of data/, except apps and nativeapps; paths stay under the root
		assertEquals(root + "data/tmp/appinfo.dat", ViewUtils.getFullPath("tmp", "appinfo.dat"));
		// apps stays at the root. A name that already starts with data/ is not given a second
		// data/.
		assertEquals(root + "apps/demo", ViewUtils.getFullPath("apps", "demo"));
		assertEquals(root + "data/tmp/tmpdemo/config.xml", ViewUtils.getFullPath("data/tmp/tmpdemo", "config.xml"));

		String page = root + "apps/demo/page/index.xhtml";
		// res: is relative to the app's folder, and the query is kept. ../ climbs from the current
		// page's folder page/ up to the app's folder. With no current page, ./ starts at the app
		// folder.
		assertEquals(root + "apps/demo/page/a.xhtml?x=1", ViewUtils.resolveUrl("demo", "res:page/a.xhtml?x=1", "", "", null));
		assertEquals(root + "apps/demo/img/b.png", ViewUtils.resolveUrl("demo", "../img/b.png", page, "", null));
		assertEquals(root + "apps/demo/list.xhtml", ViewUtils.resolveUrl("demo", "./list.xhtml", "", "", null));
		// An absolute URL is returned as it is. A relative URL against a web page resolves in that
		// page's folder and drops the page's query.
		assertEquals("http://h/x.xhtml", ViewUtils.resolveUrl("demo", "http://h/x.xhtml", page, "", null));
		assertEquals("http://h/p/b.xhtml", ViewUtils.resolveUrl("demo", "b.xhtml", "http://h/p/a.xhtml?q=1", "", null));
		// an element's link: the page's base href wins over its url
		assertEquals("http://h/b/img/x.png", ViewUtils.resolvePath("http://h/a/p.xhtml", "img/x.png", "http://h/b/", false));
		// theme: maps into the given theme folder, not into the page's app folder.
		assertEquals("theme/blue/x.png", ViewUtils.resolveThemePath("theme:x.png", page, "theme/blue"));
		// A bare file path gains the file scheme. A path that already has the scheme is not
		// prefixed twice.
		assertEquals("file:///sd/a.jpg", ViewUtils.toFileUrl("/sd/a.jpg"));
		assertEquals("file:///sd/a.jpg", ViewUtils.toFileUrl("file:///sd/a.jpg"));

		HashMap params = new HashMap();
		// Returns the path before ? and fills the map. Values are URL-decoded, so %20 becomes a
		// space, and a key with no = maps to an empty string.
		assertEquals("page/list.xhtml", ViewUtils.parseParams("page/list.xhtml?id=1&name=a%20b&flag", params));
		assertEquals("1", params.get("id"));
		assertEquals("a b", params.get("name"));
		assertEquals("", params.get("flag"));
		// getPageName drops the folders and the query. getUrlPath keeps the path after the host
		// and port, without the query.
		assertEquals("list.xhtml", ViewUtils.getPageName("page/list.xhtml?id=1"));
		assertEquals("/a/b.jsp", ViewUtils.getUrlPath("http://h:80/a/b.jsp?x=1"));
	}

	@Test
	public void numbersAndListsFallBackAndSplit() {
		// Surrounding spaces are trimmed before parsing. A value that is not a whole number
		// returns the given default.
		assertEquals(12, ViewUtils.parseInt(" 12 ", 0));
		assertEquals(-1, ViewUtils.parseInt("1.5", -1));

		// Empty pieces are dropped, such as those from ;; and the trailing ;. Each piece is
		// trimmed at its ends but not inside, so "a: 1" keeps its space. A null input gives an
		// empty list.
		assertEquals(Arrays.asList("a: 1", "b:2"), ViewUtils.split("a: 1;; b:2 ;", ';'));
		assertTrue(ViewUtils.split(null, ';').isEmpty());

		// Versions are compared part by part as numbers, so 10 beats 9. Missing parts count as
		// zero, so 1.2 equals 1.2.0 and an empty string is below 0.1. A trailing letter still
		// decides, so 1.0b is above 1.0a.
		assertEquals(1, ViewUtils.compareVersion("1.10", "1.9"));
		assertEquals(0, ViewUtils.compareVersion("1.2", "1.2.0"));
		assertEquals(-1, ViewUtils.compareVersion("", "0.1"));
		assertEquals(1, ViewUtils.compareVersion("1.0b", "1.0a"));

		// An empty string has no lines, a final newline does not start a new one, and CRLF counts
		// as a single line break.
		assertEquals(0, ViewUtils.countLines(""));
		assertEquals(1, ViewUtils.countLines("a\n"));
		assertEquals(2, ViewUtils.countLines("a\r\nb"));
	}

	@Test
	public void textRulesOfPageValues() {
		String text = "<a href=\"x?a=1&b='2'\">";
		// All five XML entities are escaped, and unescaping reverses the escaping exactly.
		assertEquals("&lt;a href=&quot;x?a=1&amp;b=&apos;2&apos;&quot;&gt;", ViewUtils.escapeXml(text));
		assertEquals(text, ViewUtils.unescapeXml(ViewUtils.escapeXml(text)));
		// Decimal and hex numeric references become characters. A reference beyond U+10FFFF is
		// left as written.
		assertEquals("a\n\u4e2d &#x110000;", ViewUtils.unescapeXml("a&#10;&#x4e2d; &#x110000;"));

		// targets: unknown words (and the "_black" of script links) are _blank
		assertEquals(0, ViewUtils.parseTarget(" _SELF"));
		// Parsing trims and ignores case, so " _SELF" gives 0. targetName reverses parseTarget for
		// known names and gives _blank for an index such as 9.
		assertEquals(1, ViewUtils.parseTarget("_black"));
		assertEquals("_parent", ViewUtils.targetName(ViewUtils.parseTarget("_Parent")));
		assertEquals("_blank", ViewUtils.targetName(9));

		// Animation names are trimmed, case-insensitive and accept aliases. SlideUp opens as
		// slide-to-top, fade as fade-in, and slidedown closes as slide-to-bottom. none gives -1.
		assertEquals(EnterAnim.SWITCH_SLIDETOP.value, ViewUtils.parseOpenAnimation(" SlideUp"));
		assertEquals(EnterAnim.SWITCH_FADEIN.value, ViewUtils.parseOpenAnimation("fade"));
		assertEquals(ExitAnim.SWITCH_SLIDEBOTTOM.value, ViewUtils.parseCloseAnimation("slidedown"));
		assertEquals(-1, ViewUtils.parseCloseAnimation("none"));

		// A mail address needs a dot in its domain. A phone number may hold +, spaces and dashes
		// but no letters. English text is letters and spaces only. Whitespace alone is not text.
		assertTrue(ViewUtils.isEmail("a.b@c.com") && !ViewUtils.isEmail("a@b"));
		assertTrue(ViewUtils.isPhone("+86 139-0000-1111") && !ViewUtils.isPhone("12a"));
		assertTrue(ViewUtils.isEnglish("Hello World") && !ViewUtils.isEnglish("abc1"));
		assertFalse(ViewUtils.hasText("  "));
		// Each / and : becomes _, and the script: prefix is stripped to leave the code.
		assertEquals("a_b_c.txt", ViewUtils.sanitizeFileName("a/b:c.txt"));
		assertEquals("ok()", ViewUtils.parseScript("script:ok()"));

		// code starts as -1, and the other buffers receive the parsed parts of the page.
		StringBuffer code = new StringBuffer("-1"), head = new StringBuffer(), title = new StringBuffer(),
				body = new StringBuffer();
		// A standard error page counts as a fault. 502 ends up in code, and the body text joins
		// the text inside and outside tags into "Bad gateway".
		assertTrue(ViewUtils.isHtmlFault("<!DOCTYPE html><html><head><title>502 Bad Gateway</title></head>"
				+ "<body><h1>Bad</h1> gateway</body></html>", code, head, title, body));
		assertEquals("502", code.toString());
		assertEquals("Bad gateway", body.toString());
		// A tag whose name only begins with html is not an html page, so it is not a fault.
		assertFalse(ViewUtils.isHtmlFault("<html_page/>", code, head, title, body));

		StringBuffer status = new StringBuffer(), msg = new StringBuffer(), url = new StringBuffer(),
				platform = new StringBuffer();
		// Two reply shapes are read: a result's status and msg, and a fault's faultcode and
		// faultstring. The buffers are overwritten rather than appended, since the second check
		// sees 7/bad alone. An empty reply returns false.
		assertTrue(ViewUtils.parseStatus("<result><status>412</status><msg>no</msg></result>", status, msg, url,
				platform));
		assertEquals("412/no", status + "/" + msg);
		assertTrue(ViewUtils.parseStatus("<fault><faultcode>7</faultcode><faultstring>bad</faultstring></fault>",
				status, msg, url, platform));
		assertEquals("7/bad", status + "/" + msg);
		assertFalse(ViewUtils.parseStatus("", status, msg, url, platform));

		// Only the media type before ; decides the content type. A null input gives -1.
		assertEquals(1, ViewUtils.getContentType("application/uixml+xml; charset=utf-8"));
		assertEquals(6, ViewUtils.getContentType("text/xml"));
		assertEquals(-1, ViewUtils.getContentType(null));
	}

	@Test
	public void encodingsAndTimesReadBackOrFallBack() throws Exception {
		// Percent-decoding uses the named charset, here two GB2312 bytes decoding to one
		// character. A stray % with no hex digits after it stays as written.
		assertEquals("\u4e2d", ViewUtils.decode("%D6%D0", "gb2312"));
		assertEquals("100%", ViewUtils.decode("100%", "utf-8"));
		// Quotes and any following ; parameter are dropped from the name. A charset'' prefix such
		// as UTF-8'' is removed.
		assertEquals("a b.txt", ViewUtils.decodeFileName(" \"a b.txt\"; size=3"));
		assertEquals("x.pdf", ViewUtils.decodeFileName("UTF-8''x.pdf"));

		// Spaces, non-ASCII characters and | are percent-encoded as UTF-8, while an existing %20
		// in the query is kept. A URL with a scheme such as res: throws MalformedURLException.
		assertEquals("http://h/a%20b/%E4%B8%AD%7C?x=1%20", ViewUtils.encodeUrl("http://h/a b/\u4e2d|?x=1%20", "utf-8"));
		try {
			ViewUtils.encodeUrl("res:a.xhtml", "utf-8");
			fail();
		} catch (MalformedURLException e) {
		}
		// Input that is not Base64 gives an empty array instead of an exception.
		assertEquals(0, ViewUtils.base64DecodeToBytes("%%").length);

		// The current time is truncated to whole seconds because the time string carries no
		// milliseconds. The delta of 1000 allows for one tick of the clock between the two reads.
		long now = System.currentTimeMillis() / 1000 * 1000;
		assertEquals(now, ViewUtils.parseDate(ViewUtils.getCurrentTimeString()).getTime(), 1000);
		// An unparseable date gives epoch 0, not null. formatTime trims a number and passes any
		// other text through unchanged.
		assertEquals(0, ViewUtils.parseDate("yesterday").getTime());
		assertEquals("30", ViewUtils.formatTime(" 30 ", 3));
		assertEquals("soon", ViewUtils.formatTime("soon", 3));
		// A four-digit year plus five two-digit fields gives 4 + 5 * 2 = 14 characters.
		assertEquals(14, ViewUtils.formatTimestamp("%d%02d%02d%02d%02d%02d").length());
		// The window is inclusive: exactly 30 minutes (1,800,000 ms) apart is within 30 minutes,
		// and one millisecond more is not.
		assertTrue(ViewUtils.isWithinMinutes(0, 30 * 60000L, 30) && !ViewUtils.isWithinMinutes(0, 30 * 60000L + 1, 30));
	}

	@Test
	public void sizesFitAndCentre() {
		Rect2 area = new Rect2(0, 0, 100, 100);
		// A 200x50 image in a 100x100 area scales by 100/200 to 100x25 and is centred at y = (100
		// - 25) / 2 = 37 after integer division. A 50x20 image smaller than the area is not
		// enlarged, only centred at (25, 40).
		Rect2 r = ViewUtils.fitRect(area, 200, 50);
		assertEquals("0,37,100,25", r.x + "," + r.y + "," + r.width + "," + r.height);
		r = ViewUtils.fitRect(area, 50, 20);
		assertEquals("25,40,50,20", r.x + "," + r.y + "," + r.width + "," + r.height);

		// A 40x20 box is centred in the area: (100 - 40) / 2 = 30 across and (100 - 20) / 2 = 40
		// down. With a height of 0 the box takes the area's full height of 50 at its top of 10,
		// and x = 10 + (50 - 40) / 2 = 15.
		ViewUtils.layoutRect(r, 40, 20, false, area, null);
		assertEquals("30,40,40,20", r.x + "," + r.y + "," + r.width + "," + r.height);
		ViewUtils.layoutRect(r, 40, 0, false, new Rect2(10, 10, 50, 50), null);
		assertEquals("15,10,40,50", r.x + "," + r.y + "," + r.width + "," + r.height);

		// dip and pixelsToDip round-trip, and a negative pen width is returned unscaled. 50% of
		// the screen height is half of it, within one pixel for rounding.
		assertEquals(10, ViewUtils.pixelsToDip(ViewUtils.dip(10)));
		assertEquals(24, ViewUtils.getFontSize(1.5, false));
		assertEquals(-1, ViewUtils.scalePenWidth(-1));
		assertEquals(ViewUtils.getScreenHeight() / 2,
				ViewUtils.parseLength("50%", false, true, 0, -1), 1);
	}
}
