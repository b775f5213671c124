package com.welmerex.gaea.client.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.js.JSHtmlGroupValue;
import com.welmerex.gaea.client.html.view.PopMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pages from the gateway: an http link goes out as a page request, the stand-in answers with the
 * app's file, and the reply takes its place on the app's page stack: a page, an alert page, a
 * popup or a group page. The back and menu keys work on what is in front. A gateway page's
 * relative links go to the gateway; a page the gateway lacks is an error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePagesTest {

	/**
	 * Set from each test's try-with-resources, so the helpers work on the harness that is open.
	 */
	private ClientHarness client;

	// the gateway's page name of demo, by its http link from the page in front
	private HtmlPage remote(String name) throws Exception {
		// Opened with target 1, the reply is added to the stack; target 0 at the end of the second
		// test replaces the page in place.
		ClientHarness.currentPage().openLink(new HtmlEvent(gateway(name), (short) 1, "demo"), null, false, client.screen);
		client.follow(10);
		return ClientHarness.currentPage();
	}

	private String gateway(String name) {
		return "http://" + client.gateway.host() + ":" + client.gateway.port() + "/apps/demo/" + name;
	}

	private void key(int code) throws Exception {
		// The key goes through the screen as a real press, and the posted work is then let run.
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
			// The index page plus news.
			assertEquals(2, pageCount());

			// the menu key opens the page's menu, and back closes it
			key(KeyEvent.KEYCODE_MENU);
			// The first back closes only the overlay; the page stays in front.
			assertTrue(news.overlayView instanceof PopMenuView);
			key(KeyEvent.KEYCODE_BACK);
			assertNull(news.overlayView);
			assertSame(news, ClientHarness.currentPage());

			// The second back pops news and leaves the index page.
			key(KeyEvent.KEYCODE_BACK);
			assertEquals(1, pageCount());
			assertTrue(ClientHarness.currentPage().pageUrl.endsWith("/apps/demo/index.xhtml"));

			// a page the gateway does not have is an error, not a file
			remote("missing.xhtml");
			// The stack is unchanged and an error dialog names the URL that failed.
			assertEquals(1, pageCount());
			ConfirmDialog error = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertTrue(error.message, error.message.endsWith("/apps/demo/missing.xhtml"));
			assertTrue(error.isShowing());
		}
	}

	@Test
	public void anAlertPageShowsAsADialogAndAPopupOpensOverThePageUntilBack() throws Exception {
		try (ClientHarness c = new ClientHarness()) {
			client = c;
			HtmlPage index = client.open("demo", "");
			// An alert page does not go on the stack: the page in front is still the index.
			assertSame(index, remote("notice.xhtml"));
			ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertEquals("Notice", alert.title);
			assertEquals("The office is closed today", alert.message);
			assertTrue(alert.isShowing());

			// OK opens the first of its links on the page host, from the gateway it came from; the
			// second is Cancel's
			assertEquals("right.xhtml", alert.action);
			ok(alert.getWindow().getDecorView()).performClick();
			client.follow(10);
			HtmlPage left = ClientHarness.currentPage();
			// Resolved against the gateway that served the alert, not against the local app
			// folder.
			assertEquals(gateway("left.xhtml"), left.sourceUrl);
			assertNotNull(left.findElementById("sections"));
			assertEquals(2, pageCount());
			assertTrue(left.screenView.isAttachedToWindow());
			// back, the page below still holds its page and draws it
			key(KeyEvent.KEYCODE_BACK);
			assertSame(index, ClientHarness.currentPage());
			// After the pop, the index page still draws its own greeting.
			assertTrue(ShownPage.shows(new ShownPage(client.screen, index).draw(), index.findElementById("greeting")));

			// a tap on a gateway page's relative link fetches a popup from the gateway
			HtmlPage news = remote("news.xhtml");
			ShownPage shown = new ShownPage(client.screen, news);
			shown.draw();
			shown.tap(news.findElementById("more"));
			client.follow(10);
			HtmlPage pop = ClientHarness.currentPage();
			assertEquals(gateway("pop.xhtml"), pop.sourceUrl);
			// A popup counts as a page on the stack, and the page under it stays attached to the
			// window as well.
			assertTrue(pop.isPopup);
			assertNotNull(pop.findElementById("more"));
			assertEquals(3, pageCount());
			assertTrue(pop.screenView.isAttachedToWindow());
			assertTrue(news.screenView.isAttachedToWindow());
			key(KeyEvent.KEYCODE_BACK);
			assertSame(news, ClientHarness.currentPage());
			// After back, the popup's view is gone or detached; both are accepted.
			assertFalse(pop.screenView != null && pop.screenView.isAttachedToWindow());

			// an alert opened in place (_self) of the only page leaves the app no page: the back key
			// and the app opened again find the stack empty
			key(KeyEvent.KEYCODE_BACK);
			index.openLink(new HtmlEvent(gateway("notice.xhtml"), (short) 0, "demo"), null, false, client.screen);
			client.follow(10);
			// The in-place alert took the only page off, so the stack is empty.
			assertEquals(0, index.pageStack.getPageCount());
			ok(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
			key(KeyEvent.KEYCODE_BACK);
			// Opening the app again builds a fresh index page.
			assertNotNull(client.open("demo", "").findElementById("greeting"));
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
			// Position 0 is the main part, 1 the left and 2 the right, as the swipes below show.
			assertEquals(0, group.getPosition());
			// its main part is drawn, and its scripts find the group by its id
			ShownPage shown = new ShownPage(client.screen, group);
			Bitmap screen = shown.draw();
			assertTrue(ShownPage.shows(screen, group.mainPage.findElementById("headline")));
			assertTrue(group.mainPage.getJScript().getContext().callFunction(
					"new JSUtil().getHtmlGroupById('book')") instanceof JSHtmlGroupValue);

			// a swipe to the right slides the left part in up to the screen's left edge, one to the
			// left main back as it was, then the right part in up to the right edge
			int width = screen.getWidth(), middle = screen.getHeight() / 2;
			Rect2 headline = group.mainPage.findElementById("headline").measuredBounds;
			// The parts slid in must stop flush with the main part's headline edges: left on its
			// x, right on its right edge.
			int left = headline.x, right = headline.getRight();
			// Drag from a quarter of the width by half the width to the right.
			swipe(shown, group, width / 4, middle, width / 2, 1);
			assertEquals(left, group.leftPage.findElementById("sections").measuredBounds.x);
			swipe(shown, group, width * 3 / 4, middle, -width / 2, 0);
			// Swiping back to main gives the first screen again pixel for pixel.
			assertTrue(screen.sameAs(shown.draw()));
			swipe(shown, group, width * 3 / 4, middle, -width / 2, 2);
			assertEquals(right, group.rightPage.findElementById("settings").measuredBounds.getRight());
			group.switchToMain(1);
			client.follow(3);
			assertEquals(0, group.getPosition());
			// A switch made in code also changes the position, once the posted work has run.
			group.showLeftSubPage(1);
			client.follow(3);
			assertEquals(1, group.getPosition());
		}
	}

	// the slide runs a step a frame: frames drawn until it is over
	private void swipe(ShownPage shown, HtmlPage2 group, int x, int y, int dx, int position) throws Exception {
		// A horizontal drag only.
		shown.drag(x, y, dx, 0);
		// The slide must be over within these ten frames, or the position check fails.
		for (int i = 0; i < 10; i++) {
			client.follow(1);
			shown.draw();
		}
		assertEquals(position, group.getPosition());
	}

	// the alert's first button, OK
	private static View ok(View view) {
		// Depth-first, so the first Button in view order wins; gives null if there is none.
		if (view instanceof Button) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = ok(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
