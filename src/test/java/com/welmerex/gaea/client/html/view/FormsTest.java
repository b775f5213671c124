package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forms of the demo app's pages, filled and submitted by the page's script, as the gateway
 * stand-in receives them (its FORMSUBMIT), and what it answers: a page, or an alert page that
 * lists what it received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest {

	/**
	 * Runs in whichever page is current at the call, so after a navigation it reaches the new
	 * page.
	 */
	private static Object js(String code) {
		return ClientHarness.currentPage().getJScript().getContext().callFunction(code);
	}

	@Test
	public void aFilledFormIsPostedAndItsReplyPageShowsTheValues() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			HtmlPage form = client.open("demo", "");
			js("document.getElementsByName('name')[0].value = 'Ada';"
					+ "document.getElementsByTagName('form')[0].submit();");
			client.follow(10);

			HtmlPage reply = ClientHarness.currentPage();
			assertNotSame(form, reply);
			// text joins the display text of the page's elements, depth first.
			assertEquals("Hello Ada", text(reply.rootElement).trim());
			// the form (target _blank by default) stays under its reply
			assertEquals(2, ((CoreWindow) CoreManager.getInstance().getWindow(0)).getPageStack().getPageCount());
		}
	}

	@Test
	public void getPostAndMultipartFormsReachTheGatewayAsSentAndAnAlertAnswersOverTheForm() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			client.open("demo", "");
			ClientHarness.currentPage().openLink(new HtmlEvent("res:forms.xhtml", (short) 1, "demo"), null, false,
					client.screen);
			client.follow(10);
			HtmlPage forms = ClientHarness.currentPage();

			// send.do is no page of the app: the gateway's alert lists the records it got; the text
			// typed in the editor stays drawn in the field once the editor closes, a search box's
			// too, and a field's maxlength cuts no later field's text
			ShownPage shown = new ShownPage(client.screen, forms);
			// Eight characters are typed but "abcde" is sent, so the field keeps its maxlength of
			// 5. The field after it still gets all its text.
			type(shown, "code", "abcdefgh");
			FormField city = type(shown, "city", "Kim Lee-Smith");
			assertFalse(city.editing);
			FormField q = type(shown, "q", "paper clips");
			// The typed text is still drawn in the field after its editor closes.
			assertTrue(ShownPage.count(shown.draw(), q.measuredBounds, ResourceUtil.colorText) > 0);
			js("document.getElementById('search').submit();");
			client.follow(10);
			ConfirmDialog first = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertTrue(first.isShowing());
			assertTrue(first.message, first.message.contains(" enctype=1 method=1 #city=Kim Lee-Smith #code=abcde #q=paper clips"));
			// The alert opens over the form without replacing it as the current page.
			assertSame(forms, ClientHarness.currentPage());

			// a file field makes it multipart: the file goes along with the fields, a textarea's
			// text with them, and a tapped textarea is edited on the screen's text area
			FormField words = (FormField) forms.findElementById("words");
			shown.tap(words);
			// A textarea is edited in the screen's text area, not its one-line input field.
			assertEquals(View.VISIBLE, forms.screenView.textArea.getVisibility());
			assertEquals(View.GONE, forms.screenView.inputField.getVisibility());
			forms.screenView.hideInput();
			assertFalse(words.editing);
			// A file of the demo app. Its length goes into the doc.data record.
			File doc = new File(AppConfig.getRootPath() + "apps/demo/script/greeting.js");
			js("document.getElementById('note').value = 'hi'; document.getElementById('doc').value = 'tempfilepath:"
					+ doc + "'; document.getElementById('upload').submit();");
			client.follow(10);
			ConfirmDialog second = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertNotSame(first, second);
			assertTrue(second.message, second.message.contains(" enctype=2 method=2 #note=hi #words=Dear all, see the file."));
			assertTrue(second.message, second.message.contains(" @doc.filename=greeting.js "));
			assertTrue(second.message, second.message.contains(" @doc.data=" + doc.length() + "=function greet() {"));
		}
	}

	@Test
	public void anAsyncFormsReplyGoesToItsSuccessFunctionAndTheFormStays() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			HtmlPage form = client.open("demo", "");
			js("var got; var f = document.getElementsByTagName('form')[0]; f.async = true;"
					+ " f.success = function(r) { got = r.status + ' ' + r.responseText; };"
					+ " f.fail = function(r) { got = 'fail ' + r.status; };"
					+ " document.getElementsByName('name')[0].value = 'Ada'; f.submit();");
			// Waits until the success function has set got.
			ClientHarness.await(400, () -> js("got") != null);
			assertTrue(String.valueOf(js("got")), String.valueOf(js("got")).matches("(?s)200 .*Hello Ada.*"));
			assertSame(form, ClientHarness.currentPage());
			// An async reply opens no page, so only the form is on the stack.
			assertEquals(1, ((CoreWindow) CoreManager.getInstance().getWindow(0)).getPageStack().getPageCount());

			// no server: the fail function
			client.gateway.stop();
			js("got = null; f.submit();");
			ClientHarness.await(400, () -> js("got") != null);
			// With the gateway stopped, the fail function receives status -1.
			assertEquals("fail -1", js("got"));
		}
	}

	@Test
	public void aDownloadFormWhoseFieldHoldsBackTheDataSendsNothing() {
		// a hidden photo strip holds back the form data: the submit button sends nothing and the
		// page stays
		ShownPage p = new ShownPage("", "<form urltype=\"download\" action=\"http://127.0.0.1/files/report.pdf\">"
				+ "<photoupload name=\"pics\" hidden=\"true\"/><input type=\"submit\" id=\"go\" value=\"Download\"/></form>");
		// Nothing is sent, so the same page stays current.
		p.tap(p.element("go"));
		assertSame(p.page, ViewUtils.getCurrentPage());
	}

	// the field tapped on the shown page, text typed in its editor and the editor closed
	private static FormField type(ShownPage shown, String id, String text) {
		// Returns the field so callers can check its state after the editor closes.
		FormField field = (FormField) shown.element(id);
		shown.tap(field);
		shown.page.screenView.inputField.setText(text);
		shown.page.screenView.hideInput();
		return field;
	}

	// the text a page shows
	static String text(HtmlElement e) {
		// Only elements of type 45 add their own display text. Blocks add their children's text in
		// child order.
		String s = e.getType() == 45 ? e.getDisplayText() : "";
		if (e instanceof BlockView) {
			for (Object child : ((BlockView) e).childViews) {
				s += text((HtmlElement) child);
			}
		}
		return s;
	}
}
