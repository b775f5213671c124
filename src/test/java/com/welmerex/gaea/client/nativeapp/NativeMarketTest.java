package com.welmerex.gaea.client.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The native app market against the gateway stand-in, whose catalog (stubs/gateway/nativeapps)
 * has the category "Tools" with the app "Notepad" 1.2 (package com.example.notepad); Robolectric's
 * package manager plays the device's, and the package installer's word comes as its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeMarketTest {

	private static final String PKG = "com.example.notepad";
	/**
	 * The parent of this folder holds nativeapps, which withoutCategoryIcon copies.
	 */
	private static final File STUBS = new File("stubs/gateway/apps");

	private Context ctx;
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		ClientHarness.reset();
		ctx = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().loadConfig(ctx);
		// The gateway is started before AppContext.init, so the client starts with settings that
		// point at it.
		startGateway(STUBS);
		AppContext.init(ctx, null, null);
	}

	@After
	public void tearDown() {
		stopGateway();
	}

	@Test
	public void theMarketShowsTheCatalogAndACategoryItsApps() throws Exception {
		// a catalog whose category has no icon
		stopGateway();
		startGateway(withoutCategoryIcon());
		NativeAppMarkActivity market = Robolectric.buildActivity(NativeAppMarkActivity.class).setup().get();
		ListView all = (ListView) find(market, "exmobi_emp_mark_list");
		ClientHarness.await(400, () -> all.getAdapter().getCount() == 1);
		View app = row(all, 0);
		assertEquals("Notepad", text(app, "exmobi_emp_mark_list_item_text_nane"));
		assertEquals("1.2", text(app, "exmobi_emp_mark_list_item_text_cont"));

		// nothing fetched or installed yet: the local tab has its empty text
		find(market, "exmobi_native_appmark_local").performClick();
		assertEquals(View.GONE, find(market, "exmobi_native_appmark_list_local").getVisibility());
		assertEquals(View.VISIBLE, find(market, "exmobi_native_appmark_emptyinfo2").getVisibility());

		find(market, "exmobi_native_appmark_fenlei").performClick();
		ListView categories = (ListView) find(market, "exmobi_native_appmark_list");
		assertEquals(View.VISIBLE, categories.getVisibility());
		View tools = row(categories, 0);
		assertEquals("Tools", text(tools, "exmobi_emp_mark_list_item_text_nane"));
		assertEquals("Small everyday tools", text(tools, "exmobi_emp_mark_list_item_text_cont"));
		find(tools, "exmobi_emp_mark_list_item").performClick();
		Intent opened = shadowOf(market).getNextStartedActivity();
		assertEquals(NativeCategoryDetailActivity.class.getName(), opened.getComponent().getClassName());

		NativeCategoryDetailActivity category = Robolectric.buildActivity(NativeCategoryDetailActivity.class, opened)
				.setup().get();
		assertEquals("Tools", ((TextView) find(category, "exmobi_native_taskbar_text")).getText().toString());
		View notepad = row((ListView) find(category, "exmobi_emp_category_detail_list"), 0);
		assertEquals("Notepad", text(notepad, "exmobi_emp_category_app_name"));
		assertEquals(string("exmobi_nativecategory_nodownload"), text(notepad, "exmobi_emp_category_app_version"));
	}

	@Test
	public void anAppIsFetchedInstalledUpdatedAndRemoved() {
		NativeCategoryDetailActivity category = openTools();
		ListView list = (ListView) find(category, "exmobi_emp_category_detail_list");
		// Baseline of install and uninstall receivers, so ones left registered by the steps below
		// would show.
		int manifestReceivers = receivers();

		// download: asked, the package fetched from the gateway and handed to the package installer
		find(row(list, 0), "exmobi_native_appInstall_img").performClick();
		confirm();
		Intent installer = awaitInstaller();
		// The MIME type Android's package installer opens APKs by.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertTrue(apk.isFile());
		// the user left the installer: the fetched package is installed from the row later
		View notepad = row(list, 0);
		assertEquals(string("exmobi_downloadmanager_downloaded"), text(notepad, "exmobi_emp_category_app_version"));
		find(notepad, "exmobi_native_appInstall_img").performClick();
		// Installing from the row reuses the fetched file, with no new question and no new
		// download.
		assertEquals(installer.getData(), awaitInstaller().getData());

		// an older version went on the device: the local apps have it, and its update is offered
		installed("1.0", Intent.ACTION_PACKAGE_ADDED);
		assertEquals(1, NativeAppManager.getInstance().getLocalApps().size());
		assertTrue(((AppInfo) NativeAppManager.getInstance().getLocalApps().get(0)).installed);
		notepad = row(list, 0);
		assertEquals(string("exmobi_nativecategory_canupdate"), text(notepad, "exmobi_emp_category_app_version"));
		assertEquals(string("exmobi_nativecategory_update"), text(notepad, "exmobi_native_download_txt"));
		find(notepad, "exmobi_native_appInstall_img").performClick();
		confirm();
		assertEquals(installer.getData(), awaitInstaller().getData());

		installed("1.2", Intent.ACTION_PACKAGE_REPLACED);
		notepad = row(list, 0);
		assertEquals(string("exmobi_setuped"), text(notepad, "exmobi_emp_category_app_version"));
		assertEquals(View.GONE, find(notepad, "exmobi_native_appInstall_line").getVisibility());

		// uninstall goes to Android's uninstaller; after its word the fetched package is left
		find(notepad, "exmobi_native_appDelete_img").performClick();
		Intent uninstall = shadowOf(category).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + PKG, uninstall.getDataString());
		// Robolectric's package manager does not act on the uninstall intent, so the package is
		// removed here before the broadcast.
		shadowOf(ctx.getPackageManager()).deletePackage(PKG);
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		notepad = row(list, 0);
		assertEquals(string("exmobi_downloadmanager_downloaded"), text(notepad, "exmobi_emp_category_app_version"));
		// the receivers registered for the install and the uninstall are gone with them
		assertEquals(manifestReceivers, receivers());

		// removing the package leaves no local app
		find(notepad, "exmobi_native_appDelete_img").performClick();
		confirm();
		// Removing from the market deletes the fetched file too.
		assertFalse(apk.exists());
		assertEquals(0, NativeAppManager.getInstance().getLocalApps().size());
		assertEquals(string("exmobi_nativecategory_nodownload"), text(row(list, 0), "exmobi_emp_category_app_version"));
	}

	@Test
	public void withoutTheGatewayTheKeptCatalogIsShownAndAPackageThatCannotComeIsNotInstalled() throws Exception {
		// the first start, without the gateway: each tab shows its empty text
		stopGateway();
		NativeAppMarkActivity market = Robolectric.buildActivity(NativeAppMarkActivity.class).setup().get();
		// Waits until the failed catalog request ends, then idles so the result reaches the views.
		ClientHarness.await(400, () -> !loading());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, find(market, "exmobi_emp_mark_list").getVisibility());
		assertEquals(View.VISIBLE, find(market, "exmobi_native_appmark_emptyinfo").getVisibility());
		find(market, "exmobi_native_appmark_fenlei").performClick();
		assertEquals(View.VISIBLE, find(market, "exmobi_native_appmark_emptyinfo1").getVisibility());

		// once the catalog has come, a start without the gateway shows the one kept
		startGateway(STUBS);
		// A fetch with the gateway up leaves a kept catalog that the restarted client can show.
		NativeAppManager.getInstance().refresh();
		ClientHarness.await(400, () -> NativeAppManager.getInstance().getApps(null).size() == 1);
		stopGateway();
		startClient();
		NativeCategoryDetailActivity category = openTools();
		ClientHarness.await(400, () -> !loading());
		ListView list = (ListView) find(category, "exmobi_emp_category_detail_list");
		assertEquals("Notepad", text(row(list, 0), "exmobi_emp_category_app_name"));

		// its package cannot be fetched: nothing goes to the installer, and it can be tried again
		for (int attempt = 1; attempt <= 2; attempt++) {
			find(row(list, 0), "exmobi_native_appInstall_img").performClick();
			confirm();
			// The toast count grows by one each attempt; a second toast proves the failed first
			// one did not block a retry.
			final int shown = attempt;
			ClientHarness.await(400, () -> ShadowToast.shownToastCount() == shown);
			assertEquals(string("exmobi_res_msg_installfail"), ShadowToast.getTextOfLatestToast());
		}
		// Neither attempt started the installer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(string("exmobi_nativecategory_nodownload"), text(row(list, 0), "exmobi_emp_category_app_version"));
	}

	@Test
	public void aScriptsUninstallIsToldOfItsPackageAloneAndNotOfAnUpdate() {
		// a page of the demo app in front
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The current activity is set so uninstallApk starts its intent from host.
		AppContext.initActivity(host);
		JScript js = new JScript(new HtmlPage("demo", null, null));
		js.parseScript("var removed = ''; function remove(name) {"
				+ " new JSUtil().uninstallApk(name, function (p) { removed += p + ';'; }); }", false);
		int manifestReceivers = receivers();
		js.callJSFunction("remove", new Object[] { PKG });
		Intent uninstall = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + PKG, uninstall.getDataString());

		// the removal of another package, and the one of an update, are not the script's
		Intent other = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"));
		ctx.sendBroadcast(other);
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true);
		assertEquals("", js.getContext().callFunction("removed"));
		// The script's receiver stays registered until its own package's real removal.
		assertEquals(manifestReceivers + 1, receivers());

		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		assertEquals(PKG + ";", js.getContext().callFunction("removed"));
		// After answering once, the script's receiver is unregistered.
		assertEquals(manifestReceivers, receivers());
	}

	// ---- helpers

	// a gateway stand-in the client's settings point at
	private void startGateway(File apps) throws Exception {
		gateway = GatewayServer.start(apps);
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
				+ "</ip><port><normalport>" + gateway.port() + "</normalport></port></setting>");
		AppConfig.getInstance().loadConfig(ctx, 0, true);
	}

	// a copy of the gateway's folders in which the category has no icon: its folder of apps
	private static File withoutCategoryIcon() throws IOException {
		// The copy keeps the paths relative to the parent of STUBS, so the new tree mirrors the
		// original's layout.
		Path from = STUBS.toPath().getParent(), to = Files.createTempDirectory("gateway");
		try (Stream<Path> files = Files.walk(from.resolve("nativeapps"))) {
			// Files.walk yields each directory before its contents, so every folder is created by
			// the copy before its files.
			for (Path file : (Iterable<Path>) files::iterator) {
				// Path.endsWith compares whole name elements, so only tools/icon.png is left out.
				if (!file.endsWith("tools/icon.png")) {
					Files.copy(file, to.resolve(from.relativize(file).toString()));
				}
			}
		}
		// An empty apps folder, passed to GatewayServer.start as STUBS is.
		return Files.createDirectory(to.resolve("apps")).toFile();
	}

	private void stopGateway() {
		// Several tests stop the gateway and tearDown stops it again, so a stopped gateway is
		// skipped.
		if (gateway != null) {
			gateway.stop();
			gateway = null;
		}
	}

	// the client started anew, as a new process: what it kept, nothing in memory
	private void startClient() throws Exception {
		ClientHarness.reset();
		AppConfig.getInstance().loadConfig(ctx);
		AppContext.init(ctx, null, null);
	}

	// the catalog is being asked of the gateway
	private static boolean loading() {
		try {
			// The manager's private flag is read by reflection; a renamed field fails the test
			// through the AssertionError below.
			Field loading = NativeAppManager.class.getDeclaredField("loading");
			loading.setAccessible(true);
			return loading.getBoolean(NativeAppManager.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private NativeCategoryDetailActivity openTools() {
		NativeAppManager.getInstance().refresh();
		// The category is opened only once the catalog has its one Tools app.
		ClientHarness.await(400, () -> NativeAppManager.getInstance().getApps("Tools").size() == 1);
		Intent intent = new Intent(ctx, NativeCategoryDetailActivity.class);
		intent.putExtra(NativeCategoryDetailActivity.EXTRA_CATEGORY, "Tools");
		return Robolectric.buildActivity(NativeCategoryDetailActivity.class, intent).setup().get();
	}

	// the device now has the app in version, as the package installer tells
	private void installed(String version, String action) {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		shadowOf(ctx.getPackageManager()).installPackage(info);
		// EXTRA_REPLACING is true only for ACTION_PACKAGE_REPLACED.
		packageBroadcast(action, action.equals(Intent.ACTION_PACKAGE_REPLACED));
	}

	// the package installer's broadcast, to the receivers registered by the code and to a new one
	// of the manifest's (as Android does; Robolectric leaves out their data scheme)
	private void packageBroadcast(String action, boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + PKG));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		ctx.sendBroadcast(intent);
		// Receivers registered in code run before the manifest's receiver is called.
		shadowOf(Looper.getMainLooper()).idle();
		BroadcastReceiver manifest = action.equals(Intent.ACTION_PACKAGE_REMOVED) ? new AppUninstallBroadCastReceiver()
				: new AppInstallBroadCastReceiver();
		manifest.onReceive(ctx, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the market's receivers registered
	private int receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof AppInstallBroadCastReceiver
					|| wrapper.getBroadcastReceiver() instanceof AppUninstallBroadCastReceiver) {
				n++;
			}
		}
		return n;
	}

	// the package installer opened since the last look
	private Intent awaitInstaller() {
		Intent[] started = new Intent[1];
		// Activities started that are not ACTION_VIEW are taken off the queue and passed over.
		ClientHarness.await(400, () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		return started[0];
	}

	// presses OK of the question shown
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The OK button is found by its text.
		ClientHarness.button(dialog.getWindow().getDecorView(), ResourceUtil.getString("exmobi_button_ok", dialog.getContext()))
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a fresh row from the current state, so rows are fetched again
		// after each change.
		return list.getAdapter().getView(position, null, list);
	}

	private static View find(Object in, String id) {
		// Ids are looked up by name through the app's resources.
		int res = ViewUtils.getResourceId(RuntimeEnvironment.getApplication(), "R.id." + id);
		return in instanceof Activity ? ((Activity) in).findViewById(res) : ((View) in).findViewById(res);
	}

	private static String text(View row, String id) {
		return ((TextView) find(row, id)).getText().toString();
	}

	private String string(String name) {
		return ResourceUtil.getString(name, ctx);
	}
}
