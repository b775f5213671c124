package com.welmerex.gaea.client.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiEngineListener;
import com.welmerex.gaea.export.ExMobiSettingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Light apps: the server's app list, installs and differential updates from the gateway stand-in
 * and from a host's package file, the update an app's opening offers, removal, and the facade's
 * app queries, through the modules ExMobiEngine.init creates.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppsTest {

	/**
	 * This is the apps folder that GatewayServer serves. It is relative to the working directory
	 * the tests run in.
	 */
	private static final File APPS = new File("stubs/gateway/apps");

	private Context ctx;
	private GatewayServer gateway;
	private String root;
	// what the host's listener heard: "ok <type>" or "error <type> <code>"
	private final List<String> heard = new ArrayList<String>();
	private final ExMobiEngineListener listener = new ExMobiEngineListener() {
		public void onSuccess(int type) {
			heard.add("ok " + type);
		}

		public void onError(int type, int code) {
			heard.add("error " + type + " " + code);
		}
	};

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start(APPS);
		// Exits first so that an engine left running by another test does not keep its modules or
		// settings.
		ExMobiEngine.exit(ctx);
		AppConfig.getInstance().loadConfig(ctx);
		root = AppConfig.getRootPath();
		// Written before init, so the engine starts with differential updates allowed; the update
		// in the first test depends on this.
		FileUtils.writeFile(root + "data/sys/setting.xml",
				"<setting><supportdiffupdate>true</supportdiffupdate></setting>");
		ExMobiSettingInfo set = new ExMobiSettingInfo();
		set.ip = gateway.host();
		set.port = String.valueOf(gateway.port());
		ExMobiEngine.init(ctx, set, null);
		// no server list has come yet
		AppRegistry.getInstance().setApps(new ArrayList());
	}

	@After
	public void tearDown() {
		gateway.stop();
		ExMobiEngine.exit(ctx);
	}

	private void awaitHeard() throws Exception {
		// The listener is called from the engine's worker, so the test polls rather than asserting
		// straight away.
		ClientHarness.await(200, () -> !heard.isEmpty());
	}

	private static void action(String url) {
		ActionRequest request = new ActionRequest();
		request.url = url;
		CoreManager.getInstance().executeAction(2, request, AppContext.getContext());
	}

	private static String read(String path) {
		return FileUtils.readFile(path, null);
	}

	// a package of name/content pairs
	private String zip(String name, String... entries) throws Exception {
		String path = root + "data/" + name;
		new File(path).getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return path;
	}

	@Test
	public void theServersListThenAnInstallThenADifferentialUpdate() throws Exception {
		DeskTopActivity desktop = Robolectric.buildActivity(DeskTopActivity.class).setup().get();
		final ListView apps = (ListView) desktop.findViewById(R.id.exmobi_pageone_appview_list);
		CommandMessage list = new CommandMessage(AppConfig.homeAppId, 5);
		list.params.put("action", "1");
		CoreManager.getInstance().getModule(2).aSend(3, list, ctx);
		// The list arrives asynchronously through the module's aSend, so the test waits for the
		// registry to hold it.
		ClientHarness.await(200, () -> AppRegistry.getInstance().getApp("demo") != null);
		AppInfo listed = AppRegistry.getInstance().getApp("demo");
		assertEquals(AppStatus.NOTSETUP, listed.status);
		assertEquals("1.0.1", listed.serverVersion);
		// The home app itself is never put in the registry from the server's list.
		assertNull(AppRegistry.getInstance().getApp(AppConfig.homeAppId));

		// install: the whole package, unpacked beside the apps and moved in place
		action("script:srvmng.setup?id=demo.@%#*1.0.1");
		final File manifest = new File(root + "apps/demo/MANIFEST.data");
		ClientHarness.await(200, () -> manifest.isFile());
		// the desktop in front is refreshed: it lists the app, and so does the registry
		ClientHarness.await(200, () -> apps.getAdapter().getCount() == 1);
		assertEquals("demo", ((AppInfo) apps.getAdapter().getItem(0)).appId);
		assertEquals(AppStatus.SETUPED, AppRegistry.getInstance().getApp("demo").status);
		assertEquals(read(new File(APPS, "demo/script/greeting.js").getAbsolutePath()),
				read(root + "apps/demo/script/greeting.js"));
		assertTrue(new File(root + "apps/demo/config.xml").isFile());
		// The temporary unpack folder is gone once the app has been moved in place.
		assertFalse(new File(root + "apps/demotmp").exists());

		// update: the server sends what differs from the local manifest and names what is gone
		final String index = read(root + "apps/demo/index.xhtml");
		FileUtils.writeFile(root + "apps/demo/index.xhtml", "old");
		FileUtils.writeFile(root + "apps/demo/reply.xhtml", "kept");
		FileUtils.writeFile(root + "apps/demo/gone.xhtml", "gone");
		String theirs = read(manifest.getPath());
		// Manifest lines are a token, two spaces and a path. Setting index.xhtml's token to "0"
		// makes it differ from the server's, so it is sent again. gone.xhtml is listed only
		// locally, so it is named as deleted.
		FileUtils.writeFile(manifest.getPath(), theirs.replaceAll("\\w+(  /index.xhtml)", "0$1") + "1  /gone.xhtml\n");
		action("script:srvmng.update?id=demo.@%#*1.0.1");
		ClientHarness.await(200, () -> index.equals(read(root + "apps/demo/index.xhtml")));
		// reply.xhtml is in neither manifest, so the update leaves it alone.
		assertEquals("kept", read(root + "apps/demo/reply.xhtml"));
		assertFalse(new File(root + "apps/demo/gone.xhtml").exists());
		// After the update, the local manifest is the server's again.
		assertEquals(theirs, read(manifest.getPath()));
	}

	// the element of the page shown now whose link holds text, or the app list's row of app text
	private static HtmlElement find(HtmlElement e, String text) {
		// The page's tree is searched depth first, and the first match wins.
		if (e.getStyle().getString(216, "").contains(text) || text.equals(e.getStyle().get("appid"))) {
			return e;
		}
		// Only BlockView has children; any other element ends the search down that branch.
		for (Object child : e instanceof BlockView ? ((BlockView) e).childViews : new ArrayList()) {
			HtmlElement found = find((HtmlElement) child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ShownPage shown(ClientHarness client) throws Exception {
		client.follow(5);
		return new ShownPage(client.screen, ClientHarness.currentPage());
	}

	// taps what shows the app list's entry: the home app's "App list" link, or a row or a menu image
	private static ShownPage tap(ClientHarness client, ShownPage page, String text) throws Exception {
		page.tap(find(page.page.rootElement, text));
		return shown(client);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theHomeAppsAppListInstallsUpdatesShowsAndRemovesTheServersApps() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install(AppConfig.homeAppId);
			// the client set up to start on the home app, asking the server for its apps on the way
			String setting = AppConfig.getRootPath() + "data/sys/setting.xml";
			// String.replace does nothing if the default tags read differently. In that case the
			// client would not start on the home app and the list taps below would fail.
			FileUtils.writeFile(setting, read(setting)
					.replace("<customappid></customappid>", "<customappid>" + AppConfig.homeAppId + "</customappid>")
					.replace("<independentmode>false</independentmode>", "<independentmode>true</independentmode>"));
			client.screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
			client.follow(10);
			ShownPage home = shown(client), list = tap(client, home, "srvmng.list");
			assertEquals("demo", ((LineItemView) find(list.page.rootElement, "demo")).titleText);

			// the row's menu (hidden until the row is tapped) installs the server's app; the page
			// and the menu show their background images
			final File manifest = new File(AppConfig.getRootPath() + "apps/demo/MANIFEST.data");
			ShownPage menu = tap(client, list, "demo");
			assertTrue(menu.count(0xFFECEFF1) > 0 && menu.count(0xFFB0BEC5) > 0);
			tap(client, menu, "srvmng.setup?id=demo");
			ClientHarness.await(200, () -> manifest.isFile());

			// an older version installed: the list offers the update
			final String config = AppConfig.getRootPath() + "apps/demo/config.xml";
			// Lowering the installed version below the server's 1.0.1 is what makes the list offer
			// the update.
			FileUtils.writeFile(config, read(config).replace("1.0.1", "1.0.0"));
			HtmlPage first = list.page;
			// The list is reopened from the first list page so that its rows reflect the new
			// version.
			first.openLink(new HtmlEvent("script:srvmng.list", (short) 1, AppConfig.homeAppId), null, false, client.screen);
			list = tap(client, shown(client), "demo");
			tap(client, list, "srvmng.setup?id=demo");
			ClientHarness.await(200, () -> read(config).contains("1.0.1"));

			// the app's page of information, which removes it
			ShownPage info = tap(client, list, "srvmng.open?id=demo");
			assertNotSame(list.page, info.page);
			assertTrue(info.count(0xFF90A4AE) > 0);
			tap(client, info, "srvmng.remove?id=demo");
			ClientHarness.await(200, () -> !manifest.exists());
			// back goes from the information page to the list, and from a list to the page that opened it
			for (HtmlPage before : new HtmlPage[] { list.page, first, home.page }) {
				client.back();
				assertSame(before, shown(client).page);
			}

			// an app that is not there: nothing is removed, and the wait does not stay up
			action("script:srvmng.remove?id=nosuch");
			client.follow(3);
			// The wait dialog shown for the removal must be dismissed even when there is nothing
			// to remove.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	// the question about an update that opening an app asks, when the dialog in front is it
	private ConfirmDialog asked() {
		Dialog shown = ShadowDialog.getLatestDialog();
		// Any other dialog in front, or one that is no longer showing, counts as no question.
		return shown instanceof ConfirmDialog && shown.isShowing() && ((ConfirmDialog) shown).message
				.equals(ResourceUtil.getString("exmobi_res_msg_appupdate_exitapp_message", ctx)) ? (ConfirmDialog) shown : null;
	}

	@Test
	public void anAppBelowTheServersVersionAsksWhenItOpensWhetherToUpdateButNotOffline() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install("demo");
			// the client started anew, asking the server for its apps on the way, up to its desktop
			String setting = AppConfig.getRootPath() + "data/sys/setting.xml";
			FileUtils.writeFile(setting, read(setting).replace("<independentmode>false</independentmode>",
					"<independentmode>true</independentmode>"));
			client.screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
			ListView apps = (ListView) client.follow(10).findViewById(R.id.exmobi_pageone_appview_list);

			// at the server's version the app opens with no question
			apps.performItemClick(null, 0, 0);
			client.follow(5);
			assertEquals("demo", ClientHarness.currentPage().appId);
			assertNull(asked());

			// an older version: offline it opens with no question; online the question comes, and OK updates it
			final String config = AppConfig.getRootPath() + "apps/demo/config.xml";
			FileUtils.writeFile(config, read(config).replace("1.0.1", "1.0.0"));
			ConnectivityManager net = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo online = net.getActiveNetworkInfo();
			// A null active network is how the client sees being offline. The real value is put
			// back afterwards.
			shadowOf(net).setActiveNetworkInfo(null);
			apps.performItemClick(null, 0, 0);
			client.follow(5);
			assertNull(asked());
			shadowOf(net).setActiveNetworkInfo(online);
			apps.performItemClick(null, 0, 0);
			client.follow(5);
			assertNotNull(asked());
			// on the app's page host, not on the desktop it was launched from
			assertSame(client.screen, ((ContextWrapper) asked().getContext()).getBaseContext());
			ClientHarness.button(asked().getWindow().getDecorView(), ResourceUtil.getString("exmobi_button_ok", ctx)).performClick();
			ClientHarness.await(200, () -> read(config).contains("1.0.1"));
		}
	}

	@Test
	public void theHostInstallsUpdatesAndRemovesAnAppThroughTheFacade() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String config = "<config><appid>notes</appid><name>Notes</name><version>1.0</version>"
				+ "<homepage>res:index.xhtml</homepage><iconlogo>res:logo.png</iconlogo></config>";
		ExMobiEngine.setupApp(host, "notes", zip("notes.zip", "config.xml", config, "index.xhtml", "<html/>",
				"old.xhtml", "<html/>", "MANIFEST.data", "a  /index.xhtml\n"), listener);
		awaitHeard();
		// The listener types seen here are 0 for setup, 2 for update and 1 for remove.
		assertEquals("[ok 0]", heard.toString());
		assertTrue(ExMobiEngine.isAppExist(ctx, "notes"));
		assertEquals(root + "apps/notes/", ExMobiEngine.getAppPath(ctx, "notes"));
		assertEquals(root + "apps/notes/MANIFEST.data", ExMobiEngine.getDifferencePath(ctx, "notes"));
		ExMobiAppInfo info = ExMobiEngine.getAppInfo(ctx, "notes");
		assertEquals("Notes", info.appName);
		assertTrue(info.iconLogo, info.iconLogo.endsWith("/apps/notes/logo.png"));
		assertEquals(1, ExMobiEngine.getAppInfos(ctx).size());

		heard.clear();
		// config.replace changes every "1.0" in the text, and only the version holds one.
		ExMobiEngine.upadateApp(host, "notes", 1, zip("notes-diff.zip", "diff.xml",
				"<diff><add filetype=\"file\">/index.xhtml</add><delete filetype=\"file\">/old.xhtml</delete></diff>",
				"index.xhtml", "<html>2</html>", "config.xml", config.replace("1.0", "1.1"), "MANIFEST.data",
				"b  /index.xhtml\n"), listener);
		awaitHeard();
		assertEquals("[ok 2]", heard.toString());
		assertEquals("<html>2</html>", read(root + "apps/notes/index.xhtml"));
		assertFalse(new File(root + "apps/notes/old.xhtml").exists());
		assertEquals("1.1", ExMobiEngine.getAppInfo(ctx, "notes").version);

		heard.clear();
		ExMobiEngine.removeApp(host, "notes", listener);
		awaitHeard();
		assertEquals("[ok 1]", heard.toString());
		assertFalse(ExMobiEngine.isAppExist(ctx, "notes"));
		assertEquals(0, ExMobiEngine.getAppInfos(ctx).size());
	}

	@Test
	public void packagesThatCannotBeInstalledLeaveTheAppsAsTheyWere() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String config = "<config><appid>notes</appid><name>Notes</name><version>1.0</version></config>";
		ExMobiEngine.setupApp(host, "notes", zip("notes.zip", "config.xml", config, "index.xhtml", "<html/>"), listener);
		awaitHeard();

		// a file that is no zip: the install fails, the installed version stays
		heard.clear();
		FileUtils.writeFile(root + "data/bad.zip", "no zip");
		ExMobiEngine.setupApp(host, "notes", root + "data/bad.zip", listener);
		awaitHeard();
		// A file that is not a zip fails with code -2, and the temporary folder is removed.
		assertEquals("[error 0 -2]", heard.toString());
		assertEquals("1.0", ExMobiEngine.getAppInfo(ctx, "notes").version);
		assertFalse(new File(root + "apps/notestmp").exists());

		// an update without its file is refused at once
		heard.clear();
		ExMobiEngine.upadateApp(host, "notes", 1, root + "data/none.zip", listener);
		// No awaitHeard here, because a missing file is reported synchronously, before upadateApp
		// returns.
		assertEquals("[error 2 -1]", heard.toString());

		// an update that names a file outside the app changes nothing
		heard.clear();
		FileUtils.writeFile(root + "data/victim", "v");
		// The delete path climbs out of the app folder. The whole update is refused with -3, so
		// even the config's new version is not applied.
		ExMobiEngine.upadateApp(host, "notes", 1, zip("evil.zip", "diff.xml",
				"<diff><delete filetype=\"file\">/../../data/victim</delete></diff>", "config.xml",
				config.replace("1.0", "6.6")), listener);
		awaitHeard();
		assertEquals("[error 2 -3]", heard.toString());
		assertTrue(new File(root + "data/victim").exists());
		assertEquals("1.0", ExMobiEngine.getAppInfo(ctx, "notes").version);
		assertFalse(new File(root + "data/tmp/tmpnotes").exists());

		// An empty id is neither an installed app nor a difference path.
		assertFalse(ExMobiEngine.isAppExist(ctx, ""));
		assertNull(ExMobiEngine.getDifferencePath(ctx, ""));
	}
}
