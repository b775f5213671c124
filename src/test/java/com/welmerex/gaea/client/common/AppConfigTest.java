/*
 * Writes setting.xml under the app root, reloads the shared config from it and checks the parsed
 * fields, the save-and-reload round trip, and the gateway URLs. loadSettings always writes the
 * file before reloading, so each case reads exactly the XML it passes in.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmerex.gaea.client.setting.ClientSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private Context ctx;
	private AppConfig cfg;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// AppConfig is a shared instance, and setUp loads its config once before each test.
		cfg = AppConfig.getInstance();
		cfg.loadConfig(ctx);
	}

	private void loadSettings(String xml) throws Exception {
		File file = new File(AppConfig.getRootPath() + "data/sys/setting.xml");
		file.getParentFile().mkdirs();
		// The XML is written as UTF-8 so escapes such as "&amp;" reach the parser byte for byte.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write(xml);
		w.close();
		// This reload, unlike the one in setUp, rereads the file that was just written.
		cfg.loadConfig(ctx, 0, true);
	}

	@Test
	public void settingsAreReadFromSettingXmlAndSavedBack() throws Exception {
		loadSettings("<setting><ip>10.0.0.5</ip><port><normalport>9001</normalport><sslport>9443</sslport></port>"
				+ "<isssl>true</isssl><ec>acme</ec><name>Ann &amp; Bo</name><phone>555</phone><pushenabled>true</pushenabled>"
				+ "<pushchannels><channel id=\"news\">true</channel></pushchannels></setting>");
		ClientSettings s = AppConfig.getCurrentConfig();
		// The SSL port comes from the sslport element nested inside port.
		assertEquals(9443, s.sslPort);
		assertTrue(s.isSsl);
		// The parser decodes the "&amp;" in the name element back to "&".
		assertEquals("Ann & Bo", s.name);
		// The push switch is read onto the config itself, not onto the settings object.
		assertTrue(cfg.pushEnabled);
		assertEquals("true", s.pushChannels.get("news"));

		// saved as read: the markup's characters escaped, the channels kept
		assertTrue(cfg.save());
		cfg.loadConfig(ctx, 0, true);
		ClientSettings again = AppConfig.getCurrentConfig();
		// read into the one settings object, which callers may hold
		assertSame(s, again);
		assertEquals(9001, again.port);
		assertEquals("Ann & Bo", again.name);
		assertEquals("true", again.pushChannels.get("news"));
	}

	@Test
	public void gatewayUrlsUseTheAddressInUse() throws Exception {
		loadSettings("<setting><ip>10.0.0.5</ip><port><normalport>9001</normalport><sslport>9443</sslport></port></setting>");
		assertEquals("http://10.0.0.5:9001/process/c", cfg.getServerUrl());
		assertEquals("https://10.0.0.5:9443/process/c", cfg.getSecureServerUrl());
		// isssl is absent, so request type 6 goes to the plain server URL.
		assertEquals(cfg.getServerUrl(), cfg.getRequestUrl(6));

		// an address given by the server wins over the phone's; SSL moves requests to the secure URL
		loadSettings("<setting><ip>10.0.0.5</ip><dynamicip>gw.example</dynamicip><dynamicport>7001</dynamicport>"
				+ "<isssl>true</isssl></setting>");
		assertEquals("gw.example", AppConfig.getCurrentConfig().host);
		assertEquals("http://gw.example:7001/process/c", AppConfig.getCurrentConfig().getServerUrl());
		// The secure URL does not take dynamicport. With no sslport in this file, its port is
		// 8443.
		assertEquals("https://gw.example:8443/process/c", cfg.getRequestUrl(6));
	}
}
