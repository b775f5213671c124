/*
 * Opens installed apps through ClientHarness. Parameters show up in the page's params and in
 * document.url, and res: links push the app's own pages. One test builds two apps on disk whose
 * pages have distinct background colours, opens the apps over each other and walks back, using
 * pixel counts and taps to show that each uncovered page is drawn and responds. Other tests cover
 * back from the only page finishing the page host, missing pages falling back to the start page or
 * an alert, and install and unknown-app alerts on the desktop.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Color;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.export.ExMobiEngine;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** An installed app opened with parameters (ExMobiEngine.openApp), and the local pages of it. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

	/**
	 * Opens url from page as a link tap would, lets the client run five rounds, and returns the
	 * page then in front.
	 */
	private static HtmlPage link(ClientHarness client, HtmlPage page, String url) throws Exception {
		page.openLink(new HtmlEvent(url, (short) 1, "demo"), null, false, client.screen);
		client.follow(5);
		return ClientHarness.currentPage();
	}

	private static int pageCount() {
		return ClientHarness.currentPage().pageStack.getPageCount();
	}

	@Test
	public void anAppOpensWithItsParametersAndALocalPageOfItOpensOverIt() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			HtmlPage page = client.open("demo", "user=a b&lang=en");
			assertTrue(page.pageUrl.endsWith("/apps/demo/index.xhtml"));
			// The space in the parameter string comes back as a plus, so parameters keep their
			// URL-encoded form.
			assertEquals("a+b", page.params.get("user"));
			assertEquals("en", page.params.get("lang"));
			// the page's scripts read them in its URL
			String url = (String) page.getJScript().getContext().callFunction("document.url");
			assertTrue(url, url.startsWith(page.pageUrl + "?") && url.contains("user=a+b") && url.contains("lang=en"));

			HtmlPage reply = link(client, page, "res:reply.xhtml");
			assertTrue(reply.pageUrl, reply.pageUrl.endsWith("/apps/demo/reply.xhtml"));
			assertEquals(2, pageCount());
		}
	}

	/**
	 * Steps back and wraps the new front page so it can be drawn, counted and tapped.
	 */
	private static ShownPage back(ClientHarness client) throws Exception {
		client.back();
		return new ShownPage(client.screen, ClientHarness.currentPage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAppOpenedOverAnotherAppsLaterPageIsDrawnAndBackWalksThatAppsPagesAgain() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.install("demo");
			String apps = AppConfig.getRootPath() + "apps/";
			// tasks starts as a copy of demo. Each app's index page and demo's detail page are
			// then rewritten with one solid background colour, so a pixel count tells which page
			// is on screen.
			FileUtils.copyDir(apps + "demo", apps + "tasks", null);
			FileUtils.writeFile(apps + "tasks/index.xhtml", "<html><body style=\"background-color:#ff0000\">"
					+ "<a id=\"a\" href=\"javascript:tapped = true\">Tasks</a></body></html>");
			FileUtils.writeFile(apps + "demo/index.xhtml", "<html><body style=\"background-color:#00ff00\">"
					+ "<a id=\"a\" href=\"res:detail.uixml\">Detail</a></body></html>");
			FileUtils.writeFile(apps + "demo/detail.uixml", "<html><body style=\"background-color:#0000ff\">"
					+ "<a id=\"a\" href=\"javascript:tapped = true\">Tap</a></body></html>");
			// demo's first page, and by a tap its later page
			HtmlPage first = client.open("demo", "");
			ShownPage index = new ShownPage(client.screen, first);
			index.tap(index.element("a"));
			client.follow(5);
			HtmlPage detail = ClientHarness.currentPage();
			assertTrue(detail.pageUrl.endsWith("/apps/demo/detail.uixml"));

			// the other app, opened over that later page, is drawn
			HtmlPage tasks = client.open("tasks", "");
			assertTrue(new ShownPage(client.screen, tasks).count(Color.RED) > 0);
			// each opened again over the other: demo's start page, then tasks', drawn
			HtmlPage again = client.open("demo", "");
			assertTrue(new ShownPage(client.screen, again).count(Color.GREEN) > 0);
			assertTrue(new ShownPage(client.screen, client.open("tasks", "")).count(Color.RED) > 0);

			// back within tasks: its first page over demo's pages, drawn and taking taps
			ShownPage shown = back(client);
			assertSame(tasks, shown.page);
			// No green means demo's page beneath does not show through tasks' page.
			assertTrue(shown.count(Color.RED) > 0 && shown.count(Color.GREEN) == 0);
			shown.tap(shown.element("a"));
			assertEquals(true, shown.js("tapped"));

			// back out of it: demo's pages as they were, each drawn; the later one takes taps
			shown = back(client);
			assertSame(again, shown.page);
			assertTrue(shown.count(Color.GREEN) > 0);
			shown = back(client);
			assertSame(detail, shown.page);
			assertTrue(shown.count(Color.BLUE) > 0);
			shown.tap(shown.element("a"));
			assertEquals(true, shown.js("tapped"));

			// back again: the first page, drawn, whose res: link opens its own app's page
			shown = back(client);
			// After four backs, the page in front is the one opened first.
			assertSame(index.page, shown.page);
			assertTrue(shown.count(Color.GREEN) > 0);
			shown.tap(shown.element("a"));
			client.follow(5);
			assertTrue(ClientHarness.currentPage().pageUrl.endsWith("/apps/demo/detail.uixml"));
		}
	}

	@Test
	public void aSingleParameterIsKeptAndBackFromTheFirstPageClosesTheApp() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			assertEquals("a", client.open("demo", "user=a").params.get("user"));
			Activity host = client.screen;
			client.back();
			// A stack count of 0 on window 0 means the app has no pages left.
			assertEquals(0, ((CoreWindow) CoreManager.getInstance().getWindow(0)).getStackCount());
			// the page host goes; the desktop beneath it stays
			assertTrue(host.isFinishing());
			assertTrue(AppContext.currentActivity instanceof DeskTopActivity);
			assertFalse(AppContext.currentActivity.isFinishing());

			// as Android ends it: destroyed, its views out of the window; the app opens again
			new Instrumentation().callActivityOnDestroy(host);
			host.getWindowManager().removeViewImmediate(host.getWindow().getDecorView());
			client.screen = AppContext.currentActivity;
			HtmlPage page = client.open("demo", "");
			// The new page's view belongs to the current activity, not to the destroyed host.
			assertSame(client.screen, page.screenView.getContext());
			assertTrue(page.screenView.isAttachedToWindow());
		}
	}

	@Test
	public void aLinkToAMissingPageOpensTheStartPageAndWithoutThatTheAlert() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			HtmlPage page = client.open("demo", "");
			// A missing res: page falls back to the app's index, which is pushed as a new page,
			// making two.
			assertTrue(link(client, page, "res:missing.xhtml").pageUrl.endsWith("/apps/demo/index.xhtml"));
			assertEquals(2, pageCount());

			// With index.xhtml deleted there is no fallback, so the link shows the alert and the
			// stack stays at two pages.
			new File(AppConfig.getRootPath() + "apps/demo/index.xhtml").delete();
			link(client, page, "res:gone.xhtml");
			assertEquals(2, pageCount());
			ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertEquals("The linked page or file does not exist.", alert.message);
			assertTrue(alert.isShowing());
		}
	}

	@Test
	public void anAppInstalledFromTheDesktopSaysSoThereAndThenAMissingAppsAlertShows() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			// The harness starts on the desktop, so the install message is looked for there.
			assertTrue(client.screen instanceof DeskTopActivity);
			client.install("demo");
			client.follow(3);
			ConfirmDialog installed = ClientHarness.shownOn(AppContext.currentActivity, "The app was installed.");
			ClientHarness.button(installed.getWindow().getDecorView(), "OK").performClick();
			client.follow(3);
			assertFalse(installed.isShowing());

			// ghost is never installed, so opening it shows the missing-page alert.
			ExMobiEngine.openApp(client.screen, "ghost", "");
			client.follow(3);
			ClientHarness.shownOn(AppContext.currentActivity, "The linked page or file does not exist.");
		}
	}
}
