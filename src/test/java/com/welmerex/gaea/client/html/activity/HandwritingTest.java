/*
 * Tests a page's handwriting field and hand signature, driven through the page's script. Opening
 * the handwriting field starts HandwritingActivity for result; the test lays that screen out at
 * 400 by 600, draws horizontal strokes on its pad with touch events, picks a pen colour on the
 * panel and presses OK or Cancel. A saved writing reaches the page's onsave function, the field's
 * imagePath and the result intent as one path, to a file drawn in the field's pen and in the
 * chosen colour, recorded by HandWritingManager. Cancel or an empty pad changes nothing and
 * creates no manager; the signature opens a popup instead of an activity.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.appmanager.HandWritingManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A page's hand signature (handsign: edited in a popup) and handwriting field (edited on
 * HandwritingActivity), driven by the page's script.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {

	private GaeaAndroid host;
	private HtmlPage page;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		// The static manager is cleared so the cancel test's null check sees only what that test
		// did.
		HandWritingManager.instance = null;
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "signing";
		// as a local page of the app comes: its file's path
		msg.baseUrl = AppConfig.getRootPath() + "apps/signing/index.xhtml";
		// got starts as 'none' and only the onsave function saved changes it; the field's pen is
		// red, 8 wide.
		msg.content = "<html><head><script>var got = 'none'; function saved(p) { got = p; }</script></head>"
				+ "<body><handsign id=\"s\"/><handwriting id=\"w\" pencolor=\"#ff0000\" penwidth=\"8\" onsave=\"saved\"/>"
				+ "</body></html>";
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		page = ViewUtils.getCurrentPage();
	}

	private Object js(String code) {
		return page.getJScript().getContext().callFunction(code);
	}

	// the handwriting screen the field "w" opens
	private Activity openScreen() {
		js("document.getElementById('w').open()");
		// The field starts its screen from the host activity, so the intent is taken from the
		// host's shadow.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(HandwritingActivity.class.getName(), started.intent.getComponent().getClassName());
		// Built from the started intent, so the screen gets the field's pen and save settings.
		return Robolectric.buildActivity(HandwritingActivity.class, started.intent).setup().get();
	}

	// the screen laid out 400 x 600: its pad, over its panel of pen colours
	private static ViewGroup layout(Activity screen) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Laid out by hand at exact sizes so the pad's touch coordinates are known: child 0 is the
		// pad, child 1 the colour panel.
		layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 400, 600);
		return layout;
	}

	// a stroke on the pad from (100, y) to (300, y) for each y
	private static void write(Activity screen, int... ys) {
		View pad = layout(screen).getChildAt(0);
		for (int y : ys) {
			// Each stroke is a down, one move across and an up at the same y; the times are not
			// used.
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, y, 0));
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, y, 0));
		}
	}

	// the colour's swatch chosen on the panel, and its OK
	private static void pen(Activity screen, int color) {
		ViewGroup colors = (ViewGroup) layout(screen).getChildAt(1);
		for (int i = 0; i < colors.getChildCount(); i++) {
			// Each swatch's tag holds its colour as an Integer, compared with equals.
			if (Integer.valueOf(color).equals(colors.getChildAt(i).getTag())) {
				colors.getChildAt(i).performClick();
			}
		}
		colors.findViewById(0x10).performClick();
	}

	@Test
	public void theHandwritingFieldIsWrittenOnItsScreenInItsPenOrTheColourChosenAndKept() throws Exception {
		// in the field's pen, then in the colour chosen on the panel
		Activity screen = openScreen();
		// The first stroke, at y 100, is in the field's own red pen.
		write(screen, 100);
		pen(screen, Color.GREEN);
		// After the panel's green is chosen, the stroke at y 200 is green.
		write(screen, 200);
		// OK with strokes on the pad finishes the screen with RESULT_OK and saves the image.
		screen.findViewById(HandwritingPopupWindow.OK).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		String path = (String) js("got");
		// kept in a record named after the page and the time
		assertTrue(path, path.matches(".*/data/handwriting/index\\.xhtml\\d{14}/[^/]+"));
		assertEquals(path, js("document.getElementById('w').imagePath"));
		assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("path"));
		FileInputStream in = new FileInputStream(path);
		Bitmap writing = BitmapFactory.decodeStream(in);
		// The pad maps one to one onto the image, so (200, 100) falls midway along the first
		// stroke.
		assertEquals(Color.RED, writing.getPixel(200, 100));
		assertEquals(Color.GREEN, writing.getPixel(200, 200));
		in.close();
		// its record outlasts the purge at the next start
		File file = new File(path);
		// createTable runs first so that exists2 can look up the record by folder and file name.
		HandWritingManager.instance.createTable();
		assertTrue(HandWritingManager.instance.exists2(file.getParentFile().getName(), file.getName()));
		assertTrue(file.isFile());
	}

	@Test
	public void cancelOrNothingWrittenKeepsTheFieldAndTheSignatureOpensAPopup() {
		Activity screen = openScreen();
		// A stroke is written, but Cancel discards it.
		write(screen, 100);
		screen.findViewById(HandwritingPopupWindow.CANCEL).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		screen = openScreen();
		// No y values means no stroke, so OK on an empty pad also gives RESULT_CANCELED.
		write(screen);
		screen.findViewById(HandwritingPopupWindow.OK).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Neither case reached the onsave function, set imagePath or created the manager.
		assertEquals("none", js("got"));
		assertEquals("", js("document.getElementById('w').imagePath"));
		assertNull(HandWritingManager.instance);

		js("document.getElementById('s').open()");
		// The signature starts no activity; it opens a popup instead, and useActivity is false.
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(((HandSignView) page.findElementById("s")).useActivity);
	}
}
