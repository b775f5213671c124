package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.EnterAnim;
import com.welmerex.gaea.client.core.event.ExitAnim;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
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

	private String root;

	@Before
	public void setUp() {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		root = AppConfig.getRootPath();
	}

	@Test
	public void pathsFollowTheClientLayout() {
		assertEquals(root + "apps/demo/config.xml", ViewUtils.getFilePath("demo", "config.xml"));
		assertEquals(root + "apps/demo/", ViewUtils.getAppFilePath("demo", ""));
		assertEquals(root + "nativeapps/demo/MANIFEST.data", ViewUtils.getNativeAppFilePath("demo", "MANIFEST.data"));
		// bare folder names are folders of data/, except apps and nativeapps; paths stay under the root
		assertEquals(root + "data/tmp/appinfo.dat", ViewUtils.getFullPath("tmp", "appinfo.dat"));
		assertEquals(root + "data/sys/srvmng.uixml", ViewUtils.getFullPath("sys", "srvmng.uixml"));
		assertEquals(root + "apps/demo", ViewUtils.getFullPath("apps", "demo"));
		assertEquals(root + "data/tmp/tmpdemo/config.xml", ViewUtils.getFullPath("data/tmp/tmpdemo", "config.xml"));
		assertEquals(root + "data/download", ViewUtils.getDownloadDir("download"));
		assertEquals(FileUtils.getFullPath("sys:data/handwriting"), ViewUtils.resolvePath("sys:data/handwriting"));

		String page = root + "apps/demo/page/index.xhtml";
		assertEquals(root + "apps/demo/page/a.xhtml?x=1", ViewUtils.resolveUrl("demo", "res:page/a.xhtml?x=1", "", "", null));
		assertEquals(root + "apps/demo/img/b.png", ViewUtils.resolveUrl("demo", "../img/b.png", page, "", null));
		assertEquals(root + "apps/demo/list.xhtml", ViewUtils.resolveUrl("demo", "./list.xhtml", "", "", null));
		assertEquals(root + "data/sys/a.js", ViewUtils.resolveAppPath("demo", "sys:data/sys/a.js", page, ""));
		assertEquals("http://h/x.xhtml", ViewUtils.resolveUrl("demo", "http://h/x.xhtml", page, "", null));
		assertEquals("http://h/p/b.xhtml", ViewUtils.resolveUrl("demo", "b.xhtml", "http://h/p/a.xhtml?q=1", "", null));
		// an element's link: the page's base href wins over its url
		assertEquals("http://h/b/img/x.png", ViewUtils.resolvePath("http://h/a/p.xhtml", "img/x.png", "http://h/b/", false));
		assertEquals("http://h/a/c.js", ViewUtils.getRealUrl("http://h/a/b/../c.js"));
		assertEquals("theme/blue/x.png", ViewUtils.resolveThemePath("theme:x.png", page, "theme/blue"));

		HashMap params = new HashMap();
		assertEquals("page/list.xhtml", ViewUtils.parseParams("page/list.xhtml?id=1&name=a%20b&flag", params));
		assertEquals("1", params.get("id"));
		assertEquals("a b", params.get("name"));
		assertEquals("", params.get("flag"));
		assertEquals("list.xhtml", ViewUtils.getPageName("page/list.xhtml?id=1"));
		assertEquals("/a/b.jsp", ViewUtils.getUrlPath("http://h:80/a/b.jsp?x=1"));
	}

	@Test
	public void cacheNamesAndKeysAgreeWithTheirOwners() throws Exception {
		String url = "http://h/img/get.jsp?id=5&s=a b";
		String name = ViewUtils.toCacheName(FileUtils.getFileName(url));
		assertEquals(UIUtils.toCacheFileName(url), name);
		assertEquals(name, ViewUtils.toCacheFileName(url));
		File dir = new File(root + "data/imagecache/");
		assertTrue(FileUtils.writeFile(dir.getPath() + "/" + name, "x"));
		assertTrue(FileUtils.isCached(url, dir.getPath() + "/"));

		assertEquals("file:///sd/a.jpg", ViewUtils.toFileUrl("/sd/a.jpg"));
		assertEquals(ViewUtils.toFileUrl("/sd/a.jpg"), ViewUtils.getCacheKey("/sd/a.jpg"));
		assertEquals("file:///sd/a.jpg", ViewUtils.getCacheKey("file:///sd/a.jpg"));
	}

	@Test
	public void numbersAndListsFallBackAndSplit() {
		assertEquals(12, ViewUtils.parseInt(" 12 ", 0));
		assertEquals(-1, ViewUtils.parseIntOr("1.5", -1));
		assertEquals(7, ViewUtils.toInt(null, 7));
		assertEquals(0L, ViewUtils.parseLong("", 0));
		assertEquals(0.5f, ViewUtils.parseFloat("0.5", 1f), 0);
		assertEquals(2.0, ViewUtils.parseDouble("x", 2.0), 0);

		assertEquals(Arrays.asList("a: 1", "b:2"), ViewUtils.split("a: 1;; b:2 ;", ';'));
		assertEquals(Arrays.asList("required", "email"), ViewUtils.splitText("required&email", "&"));
		assertTrue(ViewUtils.splitString(null, ';').isEmpty());
		ArrayList<String> phones = new ArrayList<String>();
		ViewUtils.splitToList("139,,138 ", ',', phones);
		assertEquals(Arrays.asList("139", "138"), phones);

		assertEquals(1, ViewUtils.compareVersion("1.10", "1.9"));
		assertEquals(0, ViewUtils.compareVersion("1.2", "1.2.0"));
		assertEquals(-1, ViewUtils.compareVersion("", "0.1"));
		assertEquals(1, ViewUtils.compareVersion("1.0b", "1.0a"));

		assertEquals(0, ViewUtils.countLines(""));
		assertEquals(1, ViewUtils.countLines("a\n"));
		assertEquals(2, ViewUtils.countLines("a\r\nb"));
	}

	@Test
	public void textRulesOfPageValues() {
		String text = "<a href=\"x?a=1&b='2'\">";
		assertEquals("&lt;a href=&quot;x?a=1&amp;b=&apos;2&apos;&quot;&gt;", ViewUtils.escapeXml(text));
		assertEquals(text, ViewUtils.unescapeXml(ViewUtils.escapeXml(text)));
		assertEquals("a\n\u4e2d &#x110000;", ViewUtils.unescapeXml("a&#10;&#x4e2d; &#x110000;"));

		// targets: unknown words (and the "_black" of script links) are _blank
		assertEquals(0, ViewUtils.parseTarget(" _SELF"));
		assertEquals(1, ViewUtils.getTarget("_black"));
		assertEquals(3, ViewUtils.normalizeContentForm("_top"));
		assertEquals("_parent", ViewUtils.targetName(ViewUtils.parseValue("_Parent")));
		assertEquals("_blank", ViewUtils.convertTarget(null));
		assertEquals("_blank", ViewUtils.formatTarget(9));

		assertEquals(EnterAnim.SWITCH_SLIDETOP.value, ViewUtils.parseOpenAnimation(" SlideUp"));
		assertEquals(EnterAnim.SWITCH_FADEIN.value, ViewUtils.parseOpenAnimation("fade"));
		assertEquals(ExitAnim.SWITCH_SLIDEBOTTOM.value, ViewUtils.parseCloseAnimation("slidedown"));
		assertEquals(-1, ViewUtils.parseCloseAnimation("none"));

		assertTrue(ViewUtils.isEmail("a.b@c.com") && !ViewUtils.isEmail("a@b"));
		assertTrue(ViewUtils.isPhone("+86 139-0000-1111") && !ViewUtils.isPhone("12a"));
		assertTrue(ViewUtils.isEnglish("Hello World") && !ViewUtils.isEnglish("abc1"));
		assertFalse(ViewUtils.hasText("  "));
		assertEquals("a_b_c.txt", ViewUtils.sanitizeFileName("a/b:c.txt"));
		assertEquals("ok()", ViewUtils.parseScript("script:ok()"));

		StringBuffer code = new StringBuffer("-1"), head = new StringBuffer(), title = new StringBuffer(),
				body = new StringBuffer();
		assertTrue(ViewUtils.isHtmlFault("<!DOCTYPE html><html><head><title>502 Bad Gateway</title></head>"
				+ "<body><h1>Bad</h1> gateway</body></html>", code, head, title, body));
		assertEquals("502", code.toString());
		assertEquals("Bad gateway", body.toString());
		assertFalse(ViewUtils.isHtmlFault("<html_page/>", code, head, title, body));

		StringBuffer status = new StringBuffer(), msg = new StringBuffer(), url = new StringBuffer(),
				platform = new StringBuffer();
		assertTrue(ViewUtils.parseStatus("<result><status>412</status><msg>no</msg></result>", status, msg, url,
				platform));
		assertEquals("412/no", status + "/" + msg);
		assertTrue(ViewUtils.parseStatus("<fault><faultcode>7</faultcode><faultstring>bad</faultstring></fault>",
				status, msg, url, platform));
		assertEquals("7/bad", status + "/" + msg);
		assertFalse(ViewUtils.parseStatus("", status, msg, url, platform));

		assertEquals(1, ViewUtils.getContentType("application/uixml+xml; charset=utf-8"));
		assertEquals(6, ViewUtils.getContentType("text/xml"));
		assertEquals(-1, ViewUtils.getContentType(null));
	}

	@Test
	public void encodingsRoundTrip() throws Exception {
		assertEquals("a+b%26c", ViewUtils.urlEncode("a b&c"));
		assertEquals("%E4%B8%AD", ViewUtils.encodeValue("\u4e2d"));
		assertEquals("%D6%D0", ViewUtils.urlEncode("\u4e2d", "gb2312"));
		assertEquals("\u4e2d", ViewUtils.decode("%D6%D0", "gb2312"));
		assertEquals("100%", ViewUtils.decodeUrl("100%"));
		assertEquals("a b.txt", ViewUtils.decodeFileName(" \"a b.txt\"; size=3"));
		assertEquals("x.pdf", ViewUtils.decodeFileName("UTF-8''x.pdf"));

		assertEquals("http://h/a%20b/%E4%B8%AD%7C?x=1%20", ViewUtils.encodeUrl("http://h/a b/\u4e2d|?x=1%20", "utf-8"));
		assertEquals("http://h/%D6%D0", ViewUtils.toAbsoluteUrl("http://h/\u4e2d", "gb2312"));
		try {
			ViewUtils.encodeUrl("res:a.xhtml", "utf-8");
			fail();
		} catch (MalformedURLException e) {
		}

		assertEquals("5Lit5paHIQ==", ViewUtils.base64Encode("\u4e2d\u6587!"));
		assertEquals("\u4e2d\u6587!", ViewUtils.base64Decode("5Lit5paHIQ=="));
		byte[] bytes = { 0, -1, 7 };
		assertArrayEquals(bytes, ViewUtils.decodeBase64(ViewUtils.toBase64(bytes)));
		assertEquals(0, ViewUtils.base64DecodeToBytes("%%").length);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ViewUtils.md5("abc"));
		assertEquals(ViewUtils.md5("a.jpg_2048"), ViewUtils.hash("a.jpg_2048"));

		long now = System.currentTimeMillis() / 1000 * 1000;
		assertEquals(now, ViewUtils.parseDate(ViewUtils.getCurrentTimeString()).getTime(), 1000);
		assertEquals(0, ViewUtils.parseDate("yesterday").getTime());
		assertEquals(5, ViewUtils.formatTime(now).length());
		assertEquals("30", ViewUtils.formatTime(" 30 ", 3));
		assertEquals("1.235", ViewUtils.formatTime("1.23456", 3));
		assertEquals("soon", ViewUtils.formatTime("soon", 3));
		assertEquals(14, ViewUtils.formatTimestamp("%d%02d%02d%02d%02d%02d").length());
		assertTrue(ViewUtils.isWithinMinutes(0, 30 * 60000L, 30) && !ViewUtils.isWithinMinutes(0, 30 * 60000L + 1, 30));
	}

	@Test
	public void sizesFitAndCentre() {
		Rect2 area = new Rect2(0, 0, 100, 100);
		Rect2 r = ViewUtils.fitRect(area, 200, 50);
		assertEquals("0,37,100,25", r.x + "," + r.y + "," + r.width + "," + r.height);
		r = ViewUtils.fitRect(area, 50, 20);
		assertEquals("25,40,50,20", r.x + "," + r.y + "," + r.width + "," + r.height);

		ViewUtils.layoutRect(r, 40, 20, false, area, null);
		assertEquals("30,40,40,20", r.x + "," + r.y + "," + r.width + "," + r.height);
		ViewUtils.layoutRect(r, 40, 0, false, new Rect2(10, 10, 50, 50), null);
		assertEquals("15,10,40,50", r.x + "," + r.y + "," + r.width + "," + r.height);

		assertEquals(10, ViewUtils.pixelsToDip(ViewUtils.dp(10)));
		assertEquals(24, ViewUtils.getFontSize(1.5, false));
		assertEquals(ViewUtils.dip(16), ViewUtils.scale(1.0, true));
		assertEquals(-1, ViewUtils.scalePenWidth(-1));
		assertEquals(2, ViewUtils.halfStroke(3));
		assertEquals(50, ViewUtils.scaleHeight(200, 100, 100));
		assertEquals(ViewUtils.getScreenHeight() / 2,
				ViewUtils.parseLength("50%", false, true, 0, -1), 1);
		assertEquals(9, ViewUtils.parseLength("0.9em", 10));
	}
}
