/*
 * Checks the app manager and the desktop against a local gateway that serves four apps and an
 * install folder that holds four, some of them the same app at other versions. setUp writes both
 * sets of app folders, starts the gateway, points a fresh engine at it and empties the registry's
 * server list. The test reads each row's visible actions into one string, installs the server-only
 * app, removes the device-only one through its confirm dialog, and then reads the desktop's names
 * and versions. tearDown stops the gateway, exits the engine and deletes the served folder.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiSettingInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The native app lists: the app manager (AppManageAdapter) with the server's apps and the
 * installed ones, each with the actions its status allows, and the desktop (AppViewAdapter) with
 * the installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

	/**
	 * Set anew by setUp for each test; served is the temp folder the gateway serves from.
	 */
	private Context ctx;
	private GatewayServer gateway;
	private File served;

	private static void app(File dir, String appId, String version) {
		// The name is the id, so each row shows the app id as its name.
		FileUtils.writeFile(new File(dir, appId + "/config.xml").getPath(), "<config><appid>" + appId
				+ "</appid><name>" + appId + "</name><version>" + version + "</version></config>");
		FileUtils.writeFile(new File(dir, appId + "/index.xhtml").getPath(), "<html/>");
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		served = Files.createTempDirectory("apps").toFile();
		// Against the installed set below: news is only on the server, mail is the same version on
		// both, demo is newer on the server and old is newer on the device.
		app(served, "news", "2.0");
		app(served, "mail", "1.0");
		app(served, "demo", "1.0.1");
		app(served, "old", "1.0");
		gateway = GatewayServer.start(served);
		// Exit comes first so the engine does not keep a setting from an earlier test when init
		// runs with this gateway's host and port.
		ExMobiEngine.exit(ctx);
		ExMobiSettingInfo set = new ExMobiSettingInfo();
		set.ip = gateway.host();
		set.port = String.valueOf(gateway.port());
		ExMobiEngine.init(ctx, set, null);
		// no server list has come yet
		AppRegistry.getInstance().setApps(new ArrayList());
		// notes is only on the device, so the manager must show it without the server having it.
		File installed = new File(AppConfig.getRootPath() + "apps");
		app(installed, "mail", "1.0");
		app(installed, "demo", "1.0.0");
		app(installed, "old", "2.0");
		app(installed, "notes", "1.0");
	}

	@After
	public void tearDown() {
		gateway.stop();
		// The engine is exited after the gateway stops, so the next setUp starts from an exited
		// engine.
		ExMobiEngine.exit(ctx);
		FileUtils.deleteFile(served);
	}

	// the rows: "name: the actions its panel shows"
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// ids and names are parallel: names[j] is printed when ids[j] is visible.
		int[] ids = { R.id.exmobi_widget_view_operate_setup, R.id.exmobi_widget_view_operate_setuped,
				R.id.exmobi_widget_view_operate_update, R.id.exmobi_widget_view_operate_sync,
				R.id.exmobi_widget_view_operate_uninstall };
		String[] names = { " setup", " setuped", " update", " sync", " uninstall" };
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so each call reads the
			// current status.
			View row = list.getAdapter().getView(i, null, list);
			// The app area is clicked before the actions are read, so the row's panel is open.
			row.findViewById(R.id.exmobi_widget_view_app).performClick();
			// For example, mail at the same version on both sides gives "mail: setuped uninstall".
			sb.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.exmobi_widget_name)).getText())
					.append(':');
			for (int j = 0; j < ids.length; j++) {
				if (row.findViewById(ids[j]).getVisibility() == View.VISIBLE) {
					sb.append(names[j]);
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void theAppManagerOffersWhatEachStatusAllowsAndTheDesktopListsTheInstalledApps() throws Exception {
		DemoAppManagerActivity manager = Robolectric.buildActivity(DemoAppManagerActivity.class).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.exmobi_pageone_appview_list);
		// Four installed apps plus news from the server make five rows once the server list has
		// been merged.
		ClientHarness.await(200, () -> list.getAdapter().getCount() == 5);
		// As the statuses come out here: the same version gives setuped, a newer server version
		// gives update (demo 1.0.1 over 1.0.0), a newer device version gives sync (old 2.0 over
		// 1.0), device-only gives setuped, and server-only gives only setup.
		assertEquals("mail: setuped uninstall, notes: setuped uninstall, old: sync uninstall, demo: update uninstall, "
				+ "news: setup", rows(list));

		// install the app the server has
		View news = list.getAdapter().getView(4, null, list);
		news.findViewById(R.id.exmobi_widget_view_operate_setup).performClick();
		// rows() clicks every row's app area on each poll, and the wait ends when news shows as
		// installed.
		ClientHarness.await(200, () -> rows(list).contains("news: setuped uninstall"));
		assertTrue(new File(AppConfig.getRootPath() + "apps/news/MANIFEST.data").isFile());

		// remove the app only this device has, once the question is answered
		View notes = list.getAdapter().getView(2, null, list);
		// The install changes the row order (notes was at index 1), so the index is checked before
		// the click.
		assertEquals("notes", ((TextView) notes.findViewById(R.id.exmobi_widget_name)).getText());
		notes.findViewById(R.id.exmobi_widget_view_operate_uninstall).performClick();
		// The uninstall click only asks first; nothing is removed until the dialog's OK button,
		// found by its localized text, is clicked.
		Dialog ask = ShadowDialog.getLatestDialog();
		ClientHarness.button(ask.getWindow().getDecorView(), ResourceUtil.getString("exmobi_button_ok", manager)).performClick();
		// Five rows drop to four once notes is gone.
		ClientHarness.await(200, () -> list.getAdapter().getCount() == 4);
		assertFalse(new File(AppConfig.getRootPath() + "apps/notes").exists());

		DeskTopActivity desktop = Robolectric.buildActivity(DeskTopActivity.class).setup().get();
		ListView apps = (ListView) desktop.findViewById(R.id.exmobi_pageone_appview_list);
		// The TreeSet sorts the entries, so the assertion does not depend on the adapter's order.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			View row = apps.getAdapter().getView(i, null, apps);
			names.add(((TextView) row.findViewById(R.id.exmobi_desktop_appview_list_item_text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.exmobi_desktop_appview_list_item_conment)).getText());
		}
		// news is now installed at 2.0, demo stays at 1.0.0 because it was never updated, old
		// keeps its own 2.0, and notes is gone; the trailing spaces are compared as the views give
		// them.
		assertEquals("[demo 1.0.0  , mail 1.0  , news 2.0  , old 2.0  ]", names.toString());
	}
}
