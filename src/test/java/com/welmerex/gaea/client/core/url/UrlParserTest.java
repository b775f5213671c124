/*
 * Feeds URL forms to UrlParser.parse and checks both the UrlType it returns and what it leaves in
 * the buffer. The buffer starts as old, so the checked targets show that parse replaces its
 * contents. Http and https match whatever their case. The prefixes download:, javascript: and res:
 * are cut from the target, and sys: is resolved against AppConfig.appRoot. Bare words and tel:
 * count as script.
 */
package com.welmerex.gaea.client.core.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.gaea.client.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {

	/**
	 * Set by each call to type, so a check must read it before the next call.
	 */
	private static String target;

	private static UrlType type(String url) {
		StringBuffer sb = new StringBuffer("old");
		UrlType t = UrlParser.parse(url, sb);
		target = sb.toString();
		return t;
	}

	@Test
	public void urlsAreSortedByTheirForm() {
		// appRoot is static, so setting it here fixes the prefix that the sys: case resolves to.
		AppConfig.appRoot = "/root/";
		assertEquals(UrlType.URL_HTTP, type("HTTPS://h/p?a=1"));
		assertEquals("HTTPS://h/p?a=1", target);
		assertEquals(UrlType.URL_HTTP, type("directurl:http://h/"));
		assertEquals(UrlType.URL_DOWNLOADSCRIPT, type("download:http://h/f.doc"));
		assertEquals("http://h/f.doc", target);
		assertEquals(UrlType.URL_SIGNPREVIEW, type("signpreview:http://h/s"));
		assertEquals(UrlType.URL_SIGNATURE, type("signature:http://h/s"));
		assertEquals(UrlType.URL_JAVASCRIPT, type("javascript:popMenu('1');"));
		assertEquals("popMenu('1');", target);
		assertEquals(UrlType.URL_POPCONTEXTMENU, type("script:popmenu('menu1')"));
		assertEquals("menu1", target);
		assertEquals(UrlType.URL_SCRIPT, type("script:srvmng.setup?id=a"));
		assertEquals(UrlType.URL_SCRIPT, type("GoHelp"));
		assertEquals(UrlType.URL_SCRIPT, type("tel:123"));
		assertEquals(UrlType.URL_SYSFILE, type("sys:data/sys/a.xhtml"));
		assertEquals("/root/data/sys/a.xhtml", target);
		assertEquals(UrlType.URL_LOCALRES, type("res:page/b.xhtml"));
		assertEquals("page/b.xhtml", target);
		assertEquals(UrlType.URL_FILE, type("b.xhtml?x=1"));
		assertEquals(UrlType.URL_HTTP, UrlParser.getUrlType("http://h", null));
	}
}
