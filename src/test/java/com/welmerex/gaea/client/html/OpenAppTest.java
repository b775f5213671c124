package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.dom.HtmlEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An installed app opened with parameters (ExMobiEngine.openApp), and the local pages of it. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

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

	@Test
	public void aSingleParameterIsKeptAndBackFromTheFirstPageClosesTheApp() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			assertEquals("a", client.open("demo", "user=a").params.get("user"));
			Activity host = client.screen;
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			client.follow(3);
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
			assertSame(client.screen, page.screenView.getContext());
			assertTrue(page.screenView.isAttachedToWindow());
		}
	}

	@Test
	public void aLinkToAMissingPageOpensTheStartPageAndWithoutThatTheAlert() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			HtmlPage page = client.open("demo", "");
			assertTrue(link(client, page, "res:missing.xhtml").pageUrl.endsWith("/apps/demo/index.xhtml"));
			assertEquals(2, pageCount());

			new File(AppConfig.getRootPath() + "apps/demo/index.xhtml").delete();
			link(client, page, "res:gone.xhtml");
			assertEquals(2, pageCount());
			ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertEquals("The linked page or file does not exist.", alert.message);
			assertTrue(alert.isShowing());
		}
	}
}
