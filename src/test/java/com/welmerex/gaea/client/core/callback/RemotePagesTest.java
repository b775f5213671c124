package com.welmerex.gaea.client.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.view.PopMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pages from the gateway: an http link goes out as a page request, the stand-in answers with the
 * app's file, and the reply takes its place on the app's page stack: a page, an alert page, a
 * popup or a group page. The back and menu keys work on what is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePagesTest {

	private ClientHarness client;

	// the gateway's page name of demo, by its http link from the page in front
	private HtmlPage remote(String name) throws Exception {
		String url = "http://" + client.gateway.host() + ":" + client.gateway.port() + "/apps/demo/" + name;
		ClientHarness.currentPage().openLink(new HtmlEvent(url, (short) 1, "demo"), null, false, client.screen);
		client.follow(10);
		return ClientHarness.currentPage();
	}

	private void key(int code) throws Exception {
		client.screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		client.follow(3);
	}

	private static int pageCount() {
		return ClientHarness.currentPage().pageStack.getPageCount();
	}

	@Test
	public void aRemotePageGoesOnTheStackAndTheMenuAndBackKeysWorkOnIt() throws Exception {
		try (ClientHarness c = new ClientHarness()) {
			client = c;
			client.open("demo", "");
			HtmlPage news = remote("news.xhtml");
			assertNotNull(news.findElementById("headline"));
			assertTrue(news.sourceUrl.endsWith("/apps/demo/news.xhtml"));
			assertEquals(2, pageCount());

			// the menu key opens the page's menu, and back closes it
			key(KeyEvent.KEYCODE_MENU);
			assertTrue(news.overlayView instanceof PopMenuView);
			key(KeyEvent.KEYCODE_BACK);
			assertNull(news.overlayView);
			assertSame(news, ClientHarness.currentPage());

			key(KeyEvent.KEYCODE_BACK);
			assertEquals(1, pageCount());
			assertTrue(ClientHarness.currentPage().pageUrl.endsWith("/apps/demo/index.xhtml"));
		}
	}

	@Test
	public void anAlertPageShowsAsADialogAndAPopupOpensOverThePageUntilBack() throws Exception {
		try (ClientHarness c = new ClientHarness()) {
			client = c;
			client.open("demo", "");
			HtmlPage news = remote("news.xhtml");
			assertSame(news, remote("notice.xhtml"));
			ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertEquals("Notice", alert.title);
			assertEquals("The office is closed today", alert.message);
			assertTrue(alert.isShowing());
			assertEquals(2, pageCount());

			HtmlPage pop = remote("pop.xhtml");
			assertTrue(pop.isPopup);
			assertNotNull(pop.findElementById("more"));
			assertEquals(3, pageCount());
			assertTrue(pop.screenView.isAttachedToWindow());
			assertTrue(news.screenView.isAttachedToWindow());
			key(KeyEvent.KEYCODE_BACK);
			assertSame(news, ClientHarness.currentPage());
			assertFalse(pop.screenView != null && pop.screenView.isAttachedToWindow());
		}
	}

	@Test
	public void aGroupPageHoldsItsMainLeftAndRightPartsAndShowsEach() throws Exception {
		try (ClientHarness c = new ClientHarness()) {
			client = c;
			client.open("demo", "");
			HtmlPage2 group = (HtmlPage2) remote("group.xhtml");
			assertNotNull(group.mainPage.findElementById("headline"));
			assertNotNull(group.leftPage.findElementById("sections"));
			assertNotNull(group.rightPage.findElementById("settings"));
			assertEquals(0, group.getPosition());
			group.showLeftSubPage(1);
			client.follow(3);
			assertEquals(1, group.getPosition());
			group.switchToMain(1);
			client.follow(3);
			assertEquals(0, group.getPosition());
			group.showRightSubPage(1);
			client.follow(3);
			assertEquals(2, group.getPosition());
		}
	}
}
