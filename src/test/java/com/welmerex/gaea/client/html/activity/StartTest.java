package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.core.data.StartupImageStore;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.StartupImage;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher, the desktop of installed apps, and an app's first page in the page host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// the page is on screen: bound to a view that is in the host's window
	private static void assertShown(HtmlPage page, ClientHarness client, String file) {
		// The page must be shown by the page host, not by the desktop or the launcher.
		assertTrue(client.screen instanceof GaeaAndroid);
		assertTrue(page.pageUrl, page.pageUrl.endsWith("/apps/demo/" + file));
		// The page's view was created for this very host activity, not for an earlier screen.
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
			// Only the one app that was installed is listed.
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			// the row shows the app's own icon (its config.xml's iconlogo, a green disc)
			ImageView icon = (ImageView) row.findViewById(R.id.exmobi_desktop_appview_list_item_icon);
			// (24, 24) falls inside the disc; the opaque green there shows it is the app's own
			// icon and not a default one.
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
			// The replace changes the file only if it holds exactly this empty tag; otherwise the
			// desktop comes up and the assertion below fails.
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

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSplashShowsTheStartupImageOfTheMomentOnly() throws Exception {
		// This test runs without a harness, so the config is loaded directly from a reset state.
		ClientHarness.reset();
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		// This is the middle colour with no startup image at all, the baseline for the checks
		// below.
		int plain = splash();
		// A window that is over and one that has not begun must both be ignored.
		startupImage("over", "2000-01-01", "2000-12-31", Color.RED);
		startupImage("later", "2999-01-01 08:00:00", "2999-12-31", Color.GREEN);
		// a picture the store does not list (any more)
		picture("unlisted", Color.YELLOW);
		assertEquals(plain, splash());

		// an end date without a time runs to the end of that day
		startupImage("today", "2000-01-01", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Color.BLUE);
		assertEquals(Color.BLUE, splash());
	}

	// the launcher's splash as it comes up: the colour in its middle
	private static int splash() {
		Activity splash = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		View root = splash.getWindow().getDecorView();
		// The decor view's size after setup is the screen; drawing it captures what the user sees.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
	}

	// a startup image as the data module keeps it: listed in the store, its picture downloaded
	private static void startupImage(String id, String start, String end, int color) throws Exception {
		StartupImage image = new StartupImage();
		image.id = id;
		image.startTime = start;
		image.endTime = end;
		StartupImageStore.getInstance().add(image);
		picture(id, color);
	}

	private static void picture(String id, int color) throws Exception {
		File file = new File(AppConfig.getRootPath() + "data/welcomeimage/" + id + ".jpg");
		file.getParentFile().mkdirs();
		// A 4 x 4 picture of a single colour gives that colour at the middle however it is scaled.
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the colour read back matches exactly.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
