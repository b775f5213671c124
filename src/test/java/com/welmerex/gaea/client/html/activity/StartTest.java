package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher, the desktop of installed apps, and an app's first page in the page host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// the page is on screen: bound to a view that is in the host's window
	private static void assertShown(HtmlPage page, ClientHarness client, String file) {
		assertTrue(client.screen instanceof GaeaAndroid);
		assertTrue(page.pageUrl, page.pageUrl.endsWith("/apps/demo/" + file));
		assertSame(client.screen, page.screenView.getContext());
		assertTrue(page.screenView.isAttachedToWindow());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLauncherBringsUpTheDesktopWhereATapOpensTheAppInThePageHost() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			assertTrue(client.screen instanceof DeskTopActivity);
			client.install("demo");
			client.follow(3);
			AbsListView list = (AbsListView) client.screen.findViewById(R.id.exmobi_pageone_appview_list);
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			// the row shows the app's own icon (its config.xml's iconlogo, a green disc)
			ImageView icon = (ImageView) row.findViewById(R.id.exmobi_desktop_appview_list_item_icon);
			assertEquals(0xFF2E7D32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));

			list.performItemClick(row, 0, 0);
			client.follow(10);
			assertShown(ClientHarness.currentPage(), client, "index.xhtml");
		}
	}

	@Test
	public void theAppTheClientIsSetUpForOpensAtStartWithoutTheDesktop() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install("demo");
			String setting = AppConfig.getRootPath() + "data/sys/setting.xml";
			FileUtils.writeFile(setting, FileUtils.readText(setting, client.screen)
					.replace("<customappid></customappid>", "<customappid>demo</customappid>"));
			// the page comes before the page host is up; the host shows it when it is
			client.screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
			client.follow(10);
			assertShown(ClientHarness.currentPage(), client, "index.xhtml");
		}
	}

	@Test
	public void inIndependentModeTheServersAppsAreAskedForOnTheWayToTheDesktop() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			String setting = AppConfig.getRootPath() + "data/sys/setting.xml";
			FileUtils.writeFile(setting, FileUtils.readText(setting, client.screen)
					.replace("<independentmode>false</independentmode>", "<independentmode>true</independentmode>"));
			client.screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
			client.follow(10);
			assertTrue(client.screen instanceof DeskTopActivity);
			// demo, from the gateway's list, is not installed: the app manager's list holds it
			assertEquals(1, AppRegistry.getInstance().getCount(AppRegistry.TYPE_ALL));
			assertEquals("demo", AppRegistry.getInstance().getApp(0, AppRegistry.TYPE_ALL).appId);
		}
	}
}
