/*
 * Builds small pages from markup strings through ShownPage, then checks each element three ways:
 * its layout through measured bounds, its look through pixels of the bitmap that draw() returns,
 * and its behaviour through taps, drags, raw touch events and the page script's got variable. Many
 * tests put the GOT script first, so that links and handlers append a mark to got, and p.js("got")
 * reads back which ran and in what order. Tests that need app files load AppConfig first and write
 * under the root path's apps/shown folder, which is where the res: sources and the theme of
 * ShownPage's pages are looked up. Animations, swipes and image frame threads are run out by
 * looping idle() and draw(), or by ClientHarness.await with a limit on tries.
 */
package com.welmerex.gaea.client.html.view;

import static com.welmerex.gaea.client.html.ShownPage.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page elements as a page builds them (ItemFactory by tag), laid out and drawn on the page's
 * canvas and driven by taps and drags there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementsTest {

	/**
	 * Declares got as an empty string so that each handler can append its mark with +=; a result
	 * such as "d2" then shows both which handlers ran and their order.
	 */
	private static final String GOT = "<script>var got = '';</script>";

	/**
	 * Bounds are read in the same coordinates as the bitmap from draw() and the points given to
	 * tap and drag, so tests take pixel and touch positions straight from them.
	 */
	private static Rect2 at(ShownPage p, String id) {
		return p.element(id).measuredBounds;
	}

	@Test
	public void aTappedDivRunsItsLinkAndAnEdivTakesTheMarkupAScriptAppends() {
		ShownPage p = new ShownPage(GOT, "<div id=\"d\" href=\"javascript:got += 'd'\">Div</div>"
				+ "<ediv id=\"e\"><div>one</div></ediv>");
		p.tap(p.element("d"));
		assertEquals("d", p.js("got"));
		// The height is taken before the append so that the growth can be compared after the
		// redraw.
		int height = at(p, "e").height;
		// The markup string is appended as a new child of the ediv; the draw after it comes before
		// the child count, height and tap checks.
		p.js("document.getElementById('e').append('<div id=\"two\" href=\"javascript:got += 2\">two</div>', 1)");
		p.draw();
		assertEquals(2, ((EDivView) p.element("e")).getChildCount());
		assertTrue(at(p, "e").height > height);
		p.tap(p.element("two"));
		assertEquals("d2", p.js("got"));
	}

	@Test
	public void tableCellsTakeTheGridSlotsTheirSpansCover() {
		// Grid: a spans rows one and two of the first column, b and c fill the second column of
		// those rows, and d spans both columns of the third row.
		ShownPage p = new ShownPage("", "<table id=\"t\"><tr><td id=\"a\" rowspan=\"2\">a</td><td id=\"b\">b</td></tr>"
				+ "<tr><td id=\"c\">c</td></tr><tr><td id=\"d\" colspan=\"2\">d</td></tr></table>");
		Rect2 t = at(p, "t"), a = at(p, "a"), b = at(p, "b"), c = at(p, "c"), d = at(p, "d");
		assertEquals(t.x, a.x);
		// b starts half the table's width from its left edge, within one pixel, so that an odd
		// width such as 301 (half 150.5) still passes.
		assertEquals(t.width / 2, b.x - t.x, 1);
		assertEquals(b.x, c.x);
		assertEquals(b.getBottom(), c.y);
		// a's rowspan stretches it to the bottom of c, so the third row, which holds d, starts
		// where both end.
		assertEquals(c.getBottom(), a.getBottom());
		assertEquals(a.getBottom(), d.y);
		assertEquals(t.width, d.width, 1);
		assertEquals(d.getBottom(), t.getBottom());
	}

	@Test
	public void aListBlockStacksItsChildrenPastAFloatingOneAndABorderIsDrawnOnItsOwnSide() {
		// The absolutely placed first div takes no slot in the stack, so the 30px div is at y 0
		// and b, child index 2, is at y 30 with its 40px height.
		ShownPage p = new ShownPage("", "<listblock id=\"l\"><div style=\"position:absolute\">float</div>"
				+ "<div style=\"height:30px\">a</div><div id=\"b\" style=\"height:40px;border-top:10px;"
				+ "border-color:#FF0000\">b</div></listblock>");
		ListLayout l = (ListLayout) p.element("l");
		assertEquals(30, l.getPosition(2).y);
		assertEquals(40, l.getSize(2).height);
		Rect2 b = at(p, "b");
		// getPosition is relative to the list, so b's page y is the list's y plus those 30 pixels.
		assertEquals(at(p, "l").y + 30, b.y);
		// a top border only: a strip along the top, none down the left
		Bitmap screen = p.draw();
		// Five pixels below b's top falls inside the 10px top border at mid-width; five pixels in
		// from the left edge at mid-height must not be red, as no left border is given.
		assertEquals(Color.RED, screen.getPixel(b.x + b.width / 2, b.y + 5));
		assertTrue(Color.RED != screen.getPixel(b.x + 5, b.y + b.height / 2));
	}

	@Test
	public void aSwitchToggledByATapSendsItsValueWithItsFormOnlyWhenOn() {
		ShownPage p = new ShownPage(GOT, "<form name=\"f\"><switch id=\"s\" name=\"wifi\" value=\"yes\""
				+ " onclick=\"javascript:got += 's'\"/></form>");
		SwitchView s = (SwitchView) p.element("s");
		assertFalse(s.checked);
		// An unchecked switch adds nothing to its form, so the form data starts empty.
		assertEquals(0, p.page.getFormData("f").size());
		p.tap(s);
		assertTrue(s.checked);
		assertEquals("s", p.js("got"));
		// Once on, the switch sends its value attribute under its name attribute.
		assertEquals("yes", p.page.getFormData("f").get("wifi"));
		// With disabled set directly on the view, a second tap must leave the switch on rather
		// than flip it back.
		s.disabled = true;
		p.tap(s);
		assertTrue(s.checked);
	}

	private static boolean on(ShownPage p, String toggle) {
		// Toggles are RadioElement views, and their checked field is their state.
		return ((RadioElement) p.element(toggle)).checked;
	}

	@Test
	public void aTappedToggleTurnsTheOthersOfItsGroupOffButNotALockedOneAndAloneItFlips() {
		String slide = "<div style=\"width:150px\">slide</div>";
		String link = "<div style=\"width:150px\" href=\"javascript:got += 'k'\">link</div>";
		// a and l share group g, l locked by disabled; b is in G, o alone in h, and x has no name.
		ShownPage p = new ShownPage(GOT, "<toggle id=\"a\" name=\"g\" checked=\"true\"/><toggle id=\"b\" name=\"G\"/>"
				+ "<toggle id=\"l\" name=\"g\" checked=\"true\" disabled=\"true\"/>"
				+ "<toggle id=\"o\" name=\"h\" checked=\"true\"/><toggle id=\"x\"/>"
				+ "<slider id=\"k\" keepalive=\"true\">" + link + link + link + link + "</slider>"
				+ "<slider id=\"s\" keepalive=\"true\">" + slide + slide + slide + slide + "</slider>");
		// a page with toggles still lays its sliders out: a sideways drag moves a row and runs none of its links
		ItemListView links = (ItemListView) p.element("k");
		Rect2 k = links.measuredBounds;
		// The drag starts at three quarters of the slider's width and moves 100 pixels left, so
		// scrollX ends at -100 and got stays empty because a drag runs no link.
		p.drag(k.x + k.width * 3 / 4, k.y + k.height / 2, -100, 0);
		assertEquals(-100, links.scrollX);
		assertEquals("", p.js("got"));
		// a tap runs a slide's link, and the next drag moves the slider it is on, not the linked one
		p.tap(links.getChild(1));
		assertEquals("k", p.js("got"));
		ItemListView slider = (ItemListView) p.element("s");
		Rect2 r = slider.measuredBounds;
		// The first slide's x is taken before the drag so that its shift by exactly the drag
		// distance can be checked after it.
		int first = slider.getChild(0).measuredBounds.x;
		p.drag(r.x + r.width * 3 / 4, r.y + r.height / 2, -100, 0);
		assertEquals(-100, slider.scrollX);
		assertEquals(first - 100, slider.getChild(0).measuredBounds.x);
		// The linked slider keeps its -100, so the second drag moved only the slider under the
		// finger.
		assertEquals(-100, links.scrollX);
		p.tap(p.element("b"));
		assertTrue(on(p, "b"));
		// Tapping b, of group G, turns off a, of group g, so the test expects group names to match
		// regardless of case.
		assertFalse(on(p, "a"));
		// l stays on because it is disabled, and o because it is in another group.
		assertTrue(on(p, "l"));
		assertTrue(on(p, "o"));
		// x has no group, so each tap flips it: on after the first, off after the second.
		p.tap(p.element("x"));
		assertTrue(on(p, "x"));
		p.tap(p.element("x"));
		assertFalse(on(p, "x"));
	}

	// the sample apps' plain theme (stubs/gateway/apps), as the app of ShownPage's pages names it
	private static void plainTheme() throws Exception {
		// The config is loaded before getRootPath is read to build the app folder.
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		String dir = AppConfig.getRootPath() + "apps/shown/";
		new File(dir + "theme/plain").mkdirs();
		Files.copy(new File("stubs/gateway/apps/demo/theme/plain/cdf.xml").toPath(),
				new File(dir + "theme/plain/cdf.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The written config names theme plain, whose cdf.xml was copied in just above, so the
		// page is drawn with that theme.
		FileUtils.writeFile(dir + "config.xml", "<config><appid>shown</appid><themeid>plain</themeid></config>");
	}

	@Test
	public void aSwitchAMenuBarAndASignatureBoxDrawInThePlainThemeAndTheSwitchShowsItsLabel() throws Exception {
		plainTheme();
		// on a black body, so that the signature box's white shows
		ShownPage p = new ShownPage("<html><head></head><body style=\"background-color:#000000\"><switch id=\"s\"/>"
				+ "<handsign id=\"h\" style=\"height:80px\"/><menubar id=\"m\"><menu text=\"A\"/></menubar></body></html>");
		Bitmap screen = p.draw();
		// the switch and the box in their own colours, the menu bar in the theme's
		assertTrue(count(screen, at(p, "s"), ResourceUtil.colorBorder) > 0);
		assertTrue(count(screen, at(p, "h"), ResourceColors.fillColor) > 0);
		// the box's delete button
		assertTrue(count(screen, at(p, "h"), 0xFFC62828) > 0);
		assertTrue(count(screen, at(p, "m"), 0xFFEEEEEE) > 0);
		// With no label given, the switch's off text is Off.
		assertEquals("Off", ((SwitchView) p.element("s")).closeText);
	}

	@Test
	public void aTappedTabOrASwipeShowsItsSlidePage() {
		ShownPage p = new ShownPage("<html><head>" + GOT + "</head><body>"
				+ "<page id=\"p1\"><div>first</div></page><page id=\"p2\"><div>second</div></page></body>"
				+ "<footer><tabbar id=\"bar\"><tab text=\"One\" bindpage=\"p1\" selected=\"true\"/>"
				+ "<tab text=\"Two\" bindpage=\"p2\"/><tab text=\"Go\" href=\"javascript:got += 'go'\"/></tabbar></footer></html>");
		TabbarView bar = (TabbarView) p.element("bar");
		SlidePageView p1 = (SlidePageView) p.element("p1"), p2 = (SlidePageView) p.element("p2");
		assertTrue(p1.isActive());
		Rect2 r = bar.measuredBounds;
		// A drag of zero distance acts as a tap; the bar holds three tabs, so its middle hits the
		// second tab, Two.
		p.drag(r.x + r.width / 2, r.y + r.height / 2, 0, 0);
		// The switch of slide page is animated, so idle and draw repeat up to 50 times until p2
		// becomes active.
		for (int i = 0; i < 50 && !p2.isActive(); i++) {
			ShownPage.idle();
			p.draw();
		}
		assertEquals(1, bar.selectedIndex);
		assertTrue(p2.isActive());
		assertFalse(p1.isActive());
		// Five sixths of the width falls in the third tab, which has an href instead of a bound
		// page, so it runs its script.
		p.drag(r.x + r.width * 5 / 6, r.y + r.height / 2, 0, 0);
		assertEquals("go", p.js("got"));
		// a swipe to the right over the page brings the first slide page back; once lifted, the
		// swipe runs out on a thread of its own in real time (ScrollFlingRunnable), frames drawn
		p.drag(r.width / 4, r.y / 2, r.width / 2, 0);
		ClientHarness.await(200, () -> {
			p.draw();
			return p1.isActive();
		});
		assertFalse(p2.isActive());
	}

	@Test
	public void aPageWithoutABodyGetsOneJustBeforeItsFooter() {
		// Run both with nothing and with content before the footer, so that an empty and a
		// non-empty lead get the same inserted body.
		for (String before : new String[] { "", "<div>content</div>" }) {
			ShownPage p = new ShownPage("<html>" + before + "<footer id=\"f\"><div>f</div></footer></html>");
			BlockView root = (BlockView) p.page.rootElement;
			// The footer stays the last child of the root, and the body is inserted right before
			// it.
			int footer = root.getChildCount() - 1;
			assertSame(p.element("f"), root.getChild(footer));
			assertEquals(3, root.getChild(footer - 1).getType());
		}
	}

	@Test
	public void aCarouselSwipedLeftShowsItsNextItemAndRunsItsScrollScript() {
		ShownPage p = new ShownPage(GOT, "<slidingcontainer id=\"c\" onscroll=\"got += 'scrolled'\" style=\"height:100px\">"
				+ "<item><div>one</div></item><item><div>two</div></item></slidingcontainer>");
		CarouselView c = (CarouselView) p.element("c");
		Rect2 r = c.visibleRect;
		// Dragging left by half the carousel's visible width from three quarters across asks for
		// the next item.
		p.drag(r.x + r.width * 3 / 4, r.y + r.height / 2, -r.width / 2, 0);
		// it snaps to the item frame by frame
		for (int i = 0; i < 100 && c.snapPending; i++) {
			ShownPage.idle();
			p.draw();
		}
		assertEquals(1, c.currentIndex);
		assertEquals("scrolled", p.js("got"));
		// no item past the last
		p.drag(r.x + r.width * 3 / 4, r.y + r.height / 2, -r.width / 2, 0);
		assertEquals(1, c.currentIndex);
	}

	@Test
	public void theBodyPulledDownPastItsRefreshHeaderRunsItsLink() {
		ShownPage p = new ShownPage(GOT, "<dragrefresh id=\"r\" href=\"javascript:got += 'refresh'\"/><div>content</div>");
		RefreshHeader header = (RefreshHeader) p.element("r");
		// Pulling down twice the header's refreshHeight from near the top passes the header and
		// runs its link.
		p.drag(100, 20, 0, header.refreshHeight * 2);
		assertEquals("refresh", p.js("got"));
		// stopRefresh ends the running refresh so that the next pull is judged afresh.
		header.stopRefresh();
		// a short pull is no refresh
		p.js("got = ''");
		// A quarter of refreshHeight stays short of the header, so got must stay empty.
		p.drag(100, 20, 0, header.refreshHeight / 4);
		assertEquals("", p.js("got"));
	}

	@Test
	public void aBodyPulledPastItsPullPaneRunsItsLinkAndAShortPullSpringsBack() throws Exception {
		// a top pane over content that fits, pulled down further than it is high
		ShownPage p = new ShownPage(GOT, "<hdiv href=\"javascript:got += 'top'\" style=\"height:40px\">pane</hdiv><div>content</div>");
		// The 40px top pane is pulled 120 pixels, three times its height, which runs its link.
		p.drag(100, 20, 0, 120);
		assertEquals("top", p.js("got"));
		// a bottom pane under a list of 30 rows, pulled up past the end by less than its height and
		// held there (a lift within 100 ms of the last move would fling): let go, the body comes back
		// to its end
		p = new ShownPage("<html><head>" + GOT + "</head><body id=\"b\"><listview id=\"l\"><div role=\"listitem\">row</div></listview>"
				+ "<hdiv position=\"bottom\" href=\"javascript:got += 'bottom'\" style=\"height:100px\">pane</hdiv></body></html>");
		// Thirty rows make the list longer than the viewport, so the body can scroll and its end
		// is a real offset.
		p.js("for (var i = 0; i < 30; i++) document.getElementById('l').dataProvider.add({a: i})");
		p.draw();
		PullRefreshView body = (PullRefreshView) p.element("b");
		// end is the scrollY of the body's bottom, viewport height less content height; a viewport
		// of 800 over content of 1200 gives -400.
		int end = body.viewportSize.height - body.contentSize.height;
		View canvas = p.page.screenView.getCanvas();
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves spread the finger's travel to end - 30, which the test expects scrollY to
			// follow exactly; with end at -400 the finger rises 430 pixels, 30 past the end.
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 400 + (end - 30) * i / 10, 0));
			p.draw();
		}
		assertEquals(end - 30, body.scrollY);
		// The real sleep and the up event's time, 200 ms after the last move at t + 100, both keep
		// the lift from counting as a fling.
		Thread.sleep(150);
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400 + end - 30, 0));
		ShownPage.idle();
		// The 30 pixel overshoot is less than the bottom pane's 100px height, so the body springs
		// back to end and the pane's link does not run.
		assertEquals(end, body.scrollY);
		assertEquals("", p.js("got"));
	}

	@Test
	public void aPullListsFooterRunsItsLinkOnATapPastANodeThatMakesNoElement() {
		// a span, which makes no element, before the list's parts
		ShownPage p = new ShownPage(GOT, "<listview id=\"l\"><span>x</span><div role=\"listitem\">row</div>"
				+ "<div id=\"f\" role=\"listfooter\" href=\"javascript:got += 'f'\">more</div></listview>");
		// Three rows are added so that the footer sits below real rows when it is tapped.
		p.js("for (var i = 0; i < 3; i++) document.getElementById('l').dataProvider.add({a: i})");
		p.draw();
		p.tap(p.element("f"));
		assertEquals("f", p.js("got"));
	}

	@Test
	public void aListCellShowsItsTwoLinesInTheThemesColoursAndRunsItsLinkOnATap() throws Exception {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		FileUtils.writeFile(AppConfig.getRootPath() + "apps/shown/next.xhtml", "<html><body>next</body></html>");
		// the app in front, as opening it makes it, whose files res: names
		AppConfig.getInstance().currentAppId = "shown";
		ShownPage p = new ShownPage(GOT, "<cell id=\"c\" type=\"twoline\" caption=\"Title\" detail=\"More\""
				+ " href=\"javascript:got += 'cell'\"/><cell id=\"off\" checkbox=\"true\"/>"
				+ "<cell id=\"on\" checkbox=\"true\" checked=\"true\"/><cell id=\"n\" caption=\"Next\" href=\"res:next.xhtml\"/>");
		Bitmap screen = p.draw();
		assertTrue(count(screen, at(p, "c"), Theme.defaultTextColor) > 0);
		assertTrue(count(screen, at(p, "c"), Theme.secondaryTextColor) > 0);
		// a check box shows its image, ticked (blue) or not (white)
		assertTrue(count(screen, at(p, "on"), 0xFF1E88E5) > 0);
		// The unchecked box must have no blue at all, and some white instead.
		assertEquals(0, count(screen, at(p, "off"), 0xFF1E88E5));
		assertTrue(count(screen, at(p, "off"), Color.WHITE) > 0);
		p.tap(p.element("c"));
		assertEquals("cell", p.js("got"));
		// a page link without a target (_blank) opens over the page, and back returns to it
		p.tap(p.element("n"));
		// The link pushes next.xhtml onto the current page stack, which then holds two pages.
		assertEquals(2, ViewUtils.getCurrentPage().pageStack.getPageCount());
		// The back key is sent to the host activity, and idle lets it pop back to the first page.
		p.host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShownPage.idle();
		assertSame(p.page, ViewUtils.getCurrentPage());
	}

	@Test
	public void anInlineImageIsDrawnInItsBoxAndRunsItsLinkOnATap() {
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 red bitmap is compressed to PNG and inlined as a base64 data URI, drawn
		// stretched to the 40px box.
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ShownPage p = new ShownPage(GOT, "<img id=\"i\" style=\"width:40px;height:40px\" href=\"javascript:got += 'img'\""
				+ " src=\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"/>");
		Rect2 r = at(p, "i");
		// it shows once its frame thread has put the picture
		ClientHarness.await(40, () -> p.draw().getPixel(r.x + r.width / 2, r.y + r.height / 2) == Color.RED);
		p.tap(p.element("i"));
		assertEquals("img", p.js("got"));
	}

	// GIFs: 1x1 of two frames of 100 ms, red then blue; 8x8 interlaced (as ImageIO writes it), its top
	// half red and its bottom half blue, whose runs of one colour make codes that name the string
	// they define
	private static final byte[] TWO_FRAMES = bytes("GIF89a", 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
			0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
			0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B);
	private static final byte[] BANDS = bytes("GIF89a", 8, 0, 8, 0, 0xF0, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
			0x2C, 0, 0, 0, 0, 8, 0, 8, 0, 0x40, 2, 11, 0x84, 0x6F, 0xA1, 0xAB, 0x88, 0xCC, 0x9C, 0x74, 0xB0, 0xC2, 2, 0,
			0x3B);

	/**
	 * Each character of head and then each int of rest is cast to a byte, so a value such as 0xFF
	 * keeps its low 8 bits and is stored as -1.
	 */
	private static byte[] bytes(String head, int... rest) {
		byte[] b = new byte[head.length() + rest.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i < head.length() ? head.charAt(i) : rest[i - head.length()]);
		}
		return b;
	}

	@Test
	public void aGifOfTwoFramesShowsThemInTurnAndAnInterlacedOneItsRowsInPlace() throws Exception {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		// The folder is made before the GIFs are written, as Files.write does not create parent
		// folders.
		new File(AppConfig.getRootPath() + "apps/shown").mkdirs();
		Files.write(new File(AppConfig.getRootPath() + "apps/shown/two.gif").toPath(), TWO_FRAMES);
		Files.write(new File(AppConfig.getRootPath() + "apps/shown/bands.gif").toPath(), BANDS);
		ShownPage p = new ShownPage("", "<img id=\"g\" src=\"res:two.gif\" style=\"width:40px;height:40px\"/>"
				+ "<img id=\"b\" src=\"res:bands.gif\" style=\"width:40px;height:40px\"/>");
		Rect2 r = at(p, "g"), b = at(p, "b");
		// Flags in an array can be changed inside the lambda; they build up across draws until
		// both frames have shown at the centre, within 100 tries.
		boolean[] seen = new boolean[2];
		ClientHarness.await(100, () -> {
			int pixel = p.draw().getPixel(r.x + r.width / 2, r.y + r.height / 2);
			seen[0] |= pixel == Color.RED;
			seen[1] |= pixel == Color.BLUE;
			return seen[0] && seen[1];
		});
		// the bands, each of their pixels in its place (the middle of its square)
		ClientHarness.await(40, () -> {
			Bitmap screen = p.draw();
			boolean inPlace = true;
			for (int i = 0; i < 64; i++) {
				// Cell i is at column i % 8 and row i / 8, sampled at the cell's middle, (2 *
				// column + 1) / 16 of the box: for i = 9 and a 40px box that is 7 pixels from the
				// left and top.
				int x = b.x + b.width * (i % 8 * 2 + 1) / 16, y = b.y + b.height * (i / 8 * 2 + 1) / 16;
				// Cells 0 to 31, the top four rows, must be red and the rest blue.
				inPlace &= screen.getPixel(x, y) == (i < 32 ? Color.RED : Color.BLUE);
			}
			return inPlace;
		});
	}

	@Test
	public void aMenuBarItemRunsItsLinkOnATap() {
		ShownPage p = new ShownPage(GOT, "<menubar id=\"m\"><menu text=\"A\" href=\"javascript:got += 'a'\"/>"
				+ "<menu text=\"B\" href=\"javascript:got += 'b'\"/></menubar>");
		Rect2 r = at(p, "m");
		// A zero-distance drag at three quarters of the bar's width falls on the second of two
		// menus, so got is b.
		p.drag(r.x + r.width * 3 / 4, r.y + r.height / 2, 0, 0);
		assertEquals("b", p.js("got"));
	}

	@Test
	public void aTappedAlbumPhotoOpensThePhotoScreenAtIt() {
		ShownPage p = new ShownPage("", "<album id=\"a\"><img caption=\"one\" src=\"res:one.png\"/>"
				+ "<img caption=\"two\" src=\"res:two.png\"/></album>");
		Rect2 r = at(p, "a");
		assertTrue(r.height > 0);
		p.drag(r.x + r.width * 3 / 8, r.y + r.height / 2, 0, 0);
		// The tap starts PhotoActivity, whose bundle carries both photos and index 1.
		Intent started = shadowOf(p.host).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
		Bundle bundle = started.getBundleExtra("bundle");
		assertEquals(2, bundle.getParcelableArrayList("photoList").size());
		assertEquals(1, bundle.getInt("index"));
	}

	@Test
	public void aWebViewIsShownOverItsElementWithItsBridgesAndAnOfflineOneRunsPageScript() {
		ShownPage p = new ShownPage(GOT, "<div>above</div><htmlview id=\"w\" offline=\"true\" style=\"height:100px\">Hi</htmlview>"
				+ "<htmlview id=\"online\" style=\"height:100px\"/>");
		// idle lets the web views get added and loaded before they are checked.
		ShownPage.idle();
		HtmlView w = (HtmlView) p.element("w");
		// The WebView is a child of the page's screen view, shown over the element rather than
		// drawn on the canvas.
		assertSame(p.page.screenView, w.webView.getParent());
		assertEquals(View.VISIBLE, w.webView.getVisibility());
		ShadowWebView web = shadowOf(w.webView);
		// its content, with no <head> for the client's scripts, loaded whole after them
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("Hi"));
		for (String bridge : new String[] { "nativePage", "adapterCache", "browser", "NativeBridge", "Log" }) {
			assertNotNull(bridge, web.getJavascriptInterface(bridge));
		}
		((JsBridge) web.getJavascriptInterface("nativePage")).executeScript("got += 'web'");
		ShownPage.idle();
		assertEquals("web", p.js("got"));
		// an online page's content may not script the client
		HtmlView online = (HtmlView) p.element("online");
		((JsBridge) shadowOf(online.webView).getJavascriptInterface("nativePage")).executeScript("got += 'no'");
		ShownPage.idle();
		assertEquals("web", p.js("got"));
	}

	@Test
	@Config(qualifiers = "land")
	public void aWebViewInAPaddedPullBodyTakesTheScreensWidthAndHeightLessThePadding() {
		// Padding is 10 top, 30 right, 20 bottom and 5 left, so width shrinks by 30 + 5 = 35 and
		// height by 10 + 20 = 30.
		ShownPage p = new ShownPage("<html><body style=\"padding:10px 30px 20px 5px\"><dragrefresh/>"
				+ "<htmlview id=\"w\" offline=\"true\">Hi</htmlview></body></html>");
		ShownPage.idle();
		View web = ((HtmlView) p.element("w")).webView;
		assertEquals(ViewUtils.getScreenWidth() - 35, web.getLayoutParams().width);
		assertEquals(ViewUtils.getScreenHeight() - 30, web.getLayoutParams().height);
	}

	@Test
	public void aPhotoUploadShowsThePhotosOfItsFolderAndSendsThemWithItsForm() throws Exception {
		String upload = "<form name=\"f\"><photoupload id=\"u\" name=\"pics\" folder=\"trip\" style=\"height:100px\"/></form>";
		ShownPage empty = new ShownPage("", upload);
		// with no photo yet, the strip shows its no-picture image
		assertTrue(empty.count(0xFFBDBDBD) > 0);
		// The folder is asked of the view itself, so the files below go where the upload looks.
		File folder = new File(((PhotoUploadView2) empty.element("u")).getPhotoUploadPath());
		folder.mkdirs();
		// Three files go in, each written as PNG data, but only the two picture names become
		// photos, giving two children and two form entries.
		for (String name : new String[] { "a.png", "b.jpg", "notes.txt" }) {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			picture.eraseColor(name.equals("a.png") ? Color.GREEN : Color.BLUE);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// A second page is built once the files exist, so its upload lists them.
		ShownPage p = new ShownPage("", upload);
		PhotoUploadView2 u = (PhotoUploadView2) p.element("u");
		assertEquals(2, u.getChildCount());
		GestureEvent data = p.page.getFormData("f");
		assertEquals(2, data.size());
		// Each form value is the photo's absolute path prefixed with tempfilepath:, and each key
		// is the upload's name.
		assertEquals("tempfilepath:" + new File(folder, "a.png").getAbsolutePath(), data.getValue(0));
		assertEquals("pics", data.getKey(1));

		// a tap on the shown photo's (red) delete button takes it off the strip and out of the form
		Rect2 shown = ((BlockView) u.getChild(0)).getChild(0).measuredBounds;
		Bitmap screen = p.draw();
		assertTrue(count(screen, shown, Color.GREEN) > 0);
		Point delete = find(screen, shown, 0xFFC62828);
		// The tap lands three pixels right of and below the first delete-coloured pixel, inside
		// the button.
		p.drag(delete.x + 3, delete.y + 3, 0, 0);
		assertEquals(1, u.getChildCount());
		screen = p.draw();
		assertEquals(0, count(screen, shown, Color.GREEN));
		assertTrue(count(screen, shown, Color.BLUE) > 0);
		data = p.page.getFormData("f");
		assertEquals(1, data.size());
		assertEquals("tempfilepath:" + new File(folder, "b.jpg").getAbsolutePath(), data.getValue(0));
	}

	// the first pixel of the colour in the box, row by row
	private static Point find(Bitmap screen, Rect2 r, int color) {
		// Rows are scanned top to bottom and left to right from the box's corner, clamped at 0 and
		// at the bitmap's width; null is returned if no pixel matches.
		for (int y = Math.max(r.y, 0); y < r.getBottom(); y++) {
			for (int x = Math.max(r.x, 0); x < r.getRight() && x < screen.getWidth(); x++) {
				if (screen.getPixel(x, y) == color) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

	@Test
	public void aTappedLinkShowsItsPopMenuOverThePageAndATappedItemRunsItsLinkThere() {
		ShownPage p = new ShownPage(GOT, "<a id=\"a\" href=\"script:popmenu('m')\">Menu</a><popmenu name=\"m\" caption=\"Pick\">"
				+ "<menuitem id=\"one\" caption=\"One\" onclick=\"javascript:got += 'one'\"/>"
				+ "<menuitem id=\"two\" caption=\"Two\" onclick=\"javascript:got += 'two'\"/></popmenu>");
		p.tap(p.element("a"));
		// The pop menu becomes the current page, so it is wrapped in a ShownPage sharing the same
		// host to be drawn and tapped.
		ShownPage menu = new ShownPage(p.host, ViewUtils.getCurrentPage());
		assertTrue(menu.page.isPopup);
		assertSame(p.element("a"), menu.page.opener);
		// tapped again at once, the link opens no second menu
		p.tap(p.element("a"));
		assertSame(menu.page, ViewUtils.getCurrentPage());
		// its title row above its items, its items in its frame, the page's black beneath
		Bitmap screen = menu.draw();
		Rect2 frame = menu.page.rootElement.measuredBounds;
		// The strip from the frame's top down to item one's top is the title row, which must hold
		// text.
		assertTrue(count(screen, new Rect2(frame.x, frame.y, frame.width, at(menu, "one").y - frame.y),
				Theme.defaultTextColor) > 0);
		assertTrue(count(screen, at(menu, "two"), Theme.defaultTextColor) > 0);
		// A pixel near the bottom-left corner, outside the menu, must be black.
		assertEquals(Color.BLACK, screen.getPixel(1, screen.getHeight() - 2));
		menu.tap(menu.element("two"));
		assertEquals("two", p.js("got"));
		// Tapping an item runs its handler in the opener's page and closes the menu, making the
		// opener current again.
		assertSame(p.page, ViewUtils.getCurrentPage());
	}
}
