/*
 * Launches an installed app through ViewUtils and inspects what is sent. The test writes an app
 * folder whose config has a homepage with a query, and registers its own module with id 0 through
 * CoreManager. It then reads back the HtmlMessage that launchApp delivers to that module. It also
 * checks that an unknown app id sends nothing, and that listing apps skips a folder without a
 * config.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.message.Request;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening an installed app: its start page goes to the window module with the launch parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsAppTest {

	// the modules this test registered are not the client's: later tests get the client anew
	@After
	public void forgetTheModules() throws Exception {
		ClientHarness.reset();
	}

	// stands in for the window module and keeps what it is sent
	static class Window extends EventTarget {
		/**
		 * Every request the module gets, in arrival order.
		 */
		ArrayList<Request> received = new ArrayList<Request>();

		public boolean handleEvent(Request msg, Context ctx) {
			received.add(msg);
			return true;
		}

		/**
		 * Module id 0; the test relies on the launch message reaching the module registered under
		 * this id.
		 */
		public short getModuleId() {
			return 0;
		}
	}

	@Test
	public void launchSendsTheStartPageWithTheParametersOfItsUrlAndListingFindsTheApp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Loads the configuration so that getRootPath gives the client's root folder, under which
		// the apps/ tree is written.
		AppConfig.getInstance().loadConfig(ctx);
		String root = AppConfig.getRootPath();
		FileUtils.writeFile(root + "apps/demo/config.xml", "<config><appid>demo</appid><name>Demo</name>"
				+ "<homepage>res:page/index.xhtml?tab=2</homepage></config>");
		FileUtils.writeFile(root + "apps/demo/page/index.xhtml", "<html><body>hi</body></html>");
		// A folder without config.xml, which must not appear in the app list below.
		FileUtils.writeFile(root + "apps/empty/readme.txt", "no config");
		Window window = new Window();
		CoreManager.getInstance().register(window, ctx);
		// Drops anything sent during registration, so that received.get(0) is the launch message.
		window.received.clear();

		assertTrue(ViewUtils.launchApp("demo", ctx, true));
		HtmlMessage msg = (HtmlMessage) window.received.get(0);
		// The homepage res:page/index.xhtml?tab=2 resolves to the page file under apps/demo. The
		// file's content is sent as read, and the query becomes the parameter tab=2.
		assertEquals("<html><body>hi</body></html>", msg.content);
		assertEquals(root + "apps/demo/page/index.xhtml", msg.pagePath);
		assertEquals("2", msg.params.get("tab"));
		assertTrue(msg.initApp);
		assertEquals("demo", AppConfig.getInstance().currentAppId);

		// An app with no folder returns false and sends nothing, so the count stays at the one
		// launch message.
		assertFalse(ViewUtils.launchApp("missing", ctx, true));
		assertEquals(1, window.received.size());

		ArrayList apps = new ArrayList();
		// listAppInfos fills the list it is given. Only demo has a config, so there is one entry,
		// carrying the name from that config.
		ViewUtils.listAppInfos(apps);
		assertEquals(1, apps.size());
		assertEquals("Demo", ((AppInfo) apps.get(0)).appName);
	}
}
