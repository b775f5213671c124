/*
 * Drives the ExMobiEngine facade as a host app would. The first test writes a settings file and
 * reads it back as register and setting info. It then calls init with new values and checks which
 * fields are replaced and which are kept. The second test stops the engine with exit and checks
 * that downloads, app paths, and install, update or remove calls then do nothing and notify no
 * listener. The third runs against a local gateway server: it installs an app, opens a missing
 * one, and opens a real one with parameters.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's facade: the settings and registration it reads and sets, the engine's start and
 * stop, and what the facade does while the engine is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ExMobiEngineTest {

	/**
	 * The Robolectric application, used by the calls that need no activity.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void theHostReadsTheSavedSettingsAndInitReplacesThem() {
		// Exits first, so this test starts with the engine stopped whatever ran before it.
		ExMobiEngine.exit(ctx);
		AppConfig.getInstance().loadConfig(ctx);
		// The settings file holds a local ip and a server-set dynamicip, a normal port, a cache
		// time, and the register fields ec, name and phone.
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>gw.local</ip><port>"
				+ "<normalport>9001</normalport></port><dynamicip>gw.server</dynamicip><cachetime>30</cachetime>"
				+ "<ec>acme</ec><name>ann</name><phone>139</phone></setting>");
		// nothing loaded yet: the first calls read the file
		AppConfig.setConfig(null);
		ExMobiRegisterInfo reg = ExMobiEngine.getRegisterInfo(ctx);
		assertEquals("acme ann 139", reg.ec + " " + reg.name + " " + reg.phone);
		AppConfig.setConfig(null);
		ExMobiSettingInfo set = ExMobiEngine.getSettingInfo(ctx);
		assertEquals("gw.local 9001 30", set.ip + " " + set.port + " " + set.cacheTime);

		set = new ExMobiSettingInfo();
		set.ip = "gw2.local";
		set.port = "18001";
		// A cache time of 1.23456 is stored rounded to three decimals, as 1.235 when read back.
		set.cacheTime = "1.23456";
		reg = new ExMobiRegisterInfo();
		reg.name = "bob";
		// init saves both objects. The register fields left null, ec and phone, keep their saved
		// values, so the register info reads acme bob 139.
		ExMobiEngine.init(ctx, set, reg);
		assertTrue(ExMobiEngine.isInit());
		// saved: a new load gives them back
		AppConfig.getInstance().loadConfig(ctx, 0, true);
		set = ExMobiEngine.getSettingInfo(ctx);
		assertEquals("gw2.local 18001 1.235", set.ip + " " + set.port + " " + set.cacheTime);
		// the host's address wins over the one the server set
		assertEquals("gw2.local", AppConfig.getCurrentConfig().host);
		reg = ExMobiEngine.getRegisterInfo(ctx);
		assertEquals("acme bob 139", reg.ec + " " + reg.name + " " + reg.phone);
		assertEquals("5.4.0.1", ExMobiEngine.getSdkVersion(ctx));
	}

	@Test
	public void afterExitTheEngineIsClosedAndTheFacadeDoesNothing() {
		// Initialises the engine and opens a desktop activity, so that exit has something to
		// close.
		ExMobiEngine.init(ctx, new ExMobiSettingInfo(), new ExMobiRegisterInfo());
		DeskTopActivity desktop = Robolectric.buildActivity(DeskTopActivity.class).setup().get();
		ExMobiEngine.exit(ctx);
		assertTrue(desktop.isFinishing());
		assertFalse(ExMobiEngine.isInit());

		// A downloaded file and its record both exist. Yet with the engine stopped, clearDownload
		// returns false and leaves the file, the download list is empty, and no app path is given.
		String download = AppConfig.getInstance().getDownloadPath() + "a.txt";
		FileUtils.writeFile(download, "a");
		DownloadManager.getInstance().add("a.txt", 7, "", ctx);
		assertFalse(ExMobiEngine.clearDownload(ctx));
		assertTrue(new File(download).exists());
		assertEquals(0, ExMobiEngine.getDownloadInfos(ctx, 0).size());
		assertNull(ExMobiEngine.getAppPath(ctx, "demo"));

		final List<String> heard = new ArrayList<String>();
		ExMobiEngineListener listener = new ExMobiEngineListener() {
			public void onSuccess(int type) {
				heard.add("ok " + type);
			}

			public void onError(int type, int code) {
				heard.add("error " + type + " " + code);
			}
		};
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Install, update and remove are all ignored while the engine is stopped. Even after the
		// main looper runs, the listener has heard nothing.
		ExMobiEngine.setupApp(host, "demo", download, listener);
		ExMobiEngine.upadateApp(host, "demo", 1, download + ".none", listener);
		ExMobiEngine.removeApp(host, "demo", listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", heard.toString());
	}

	@Test
	public void aHostWithNoScreenOfTheClientUpShowsItsNoticesAndOpensAnApp() throws Exception {
		// Starts from a fresh client, so no screen of it is up and its notices must appear on the
		// host's own activity.
		ClientHarness.reset();
		GatewayServer gateway = GatewayServer.start(new File("stubs/gateway/apps"));
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			ExMobiSettingInfo set = new ExMobiSettingInfo();
			set.ip = gateway.host();
			set.port = String.valueOf(gateway.port());
			ExMobiEngine.init(host, set, new ExMobiRegisterInfo());
			// Asks the gateway for an update of demo. The install notice then appears as a
			// ConfirmDialog on the host, and its OK button closes it.
			SrvManager.requestUpdate("demo", "", false);
			// the host's looper runs on, as on a device: the install's notice comes on its activity
			ClientHarness.await(200, () -> ShadowDialog.getLatestDialog() != null);
			ConfirmDialog installed = ClientHarness.shownOn(host, "The app was installed.");
			ClientHarness.button(installed.getWindow().getDecorView(), "OK").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(installed.isShowing());

			// An unknown app id shows the not-found notice.
			ExMobiEngine.openApp(host, "ghost", "");
			shadowOf(Looper.getMainLooper()).idle();
			ClientHarness.shownOn(host, "The linked page or file does not exist.");

			// A known app starts the client's GaeaAndroid activity by intent. The test builds that
			// activity from the intent so the page loads, and the query from=host&n=1 becomes the
			// page's params.
			ExMobiEngine.openApp(host, "demo", "from=host&n=1");
			Intent started = shadowOf(host).getNextStartedActivity();
			Robolectric.buildActivity(GaeaAndroid.class, started).setup();
			ClientHarness.await(200, () -> ClientHarness.currentPage() != null);
			HtmlPage page = ClientHarness.currentPage();
			assertTrue(page.pageUrl, page.pageUrl.endsWith("/apps/demo/index.xhtml"));
			assertEquals("host 1", page.params.get("from") + " " + page.params.get("n"));
		} finally {
			// The gateway is stopped and the engine exited even when an assertion fails, so later
			// tests find neither of them running.
			gateway.stop();
			ExMobiEngine.exit(ctx);
		}
	}
}
