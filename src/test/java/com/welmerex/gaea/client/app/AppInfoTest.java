/*
 * Writes a demo app's config.xml under the client's root and reads it with ViewUtils.loadAppInfo.
 * It then marks the AppInfo independent, writes it back with toXml() and reads it again to check
 * that the fields survive the round trip. A missing config path must give null.
 */
package com.welmerex.gaea.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		w.write(text);
		w.close();
	}

	@Test
	public void configXmlIsReadIntoAppInfoAndWrittenBack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().loadConfig(ctx);
		String root = AppConfig.getRootPath();
		String path = root + "apps/demo/config.xml";
		// The description holds an escaped ampersand, so the second read also checks that toXml()
		// writes it back in a form that reads as "Tools & more".
		write(path, "<config><appid>demo</appid><name>Demo</name><title>Demo app</title><version>1.2.0</version>"
				+ "<description>Tools &amp; more</description><homepage>res:index.xhtml</homepage>"
				+ "<iconlogo>res:img/logo.png</iconlogo><style>html5</style><sysapp>true</sysapp></config>");

		AppInfo info = ViewUtils.loadAppInfo(path, ctx);
		assertEquals("Demo", info.appName);
		assertEquals("res:index.xhtml", info.startPage);
		// A res: icon path resolves against the app's folder, so res:img/logo.png becomes root +
		// "apps/demo/img/logo.png".
		assertEquals(root + "apps/demo/img/logo.png", info.iconPath);
		assertEquals("", info.mainIconPath);
		assertEquals(AppStyle.HTML5_STYLE, info.style);
		// The config sets only sysapp, so active being true and autoUpdate false are what loading
		// gives when neither is named.
		assertTrue(info.sysApp && info.active && !info.autoUpdate);

		// SrvManager marks an installed app independent and writes config.xml back with toXml()
		info.independent = true;
		write(path, info.toXml());
		AppInfo again = ViewUtils.loadAppInfo(path, ctx);
		assertTrue(again.independent);
		assertEquals("Tools & more", again.description);
		assertEquals("1.2.0", again.version);
		assertEquals(info.iconPath, again.iconPath);
		assertEquals(AppStyle.HTML5_STYLE, again.style);

		// No file exists at this path, and the load gives null rather than an empty AppInfo.
		assertNull(ViewUtils.loadAppInfo(root + "apps/none/config.xml", ctx));
	}
}
