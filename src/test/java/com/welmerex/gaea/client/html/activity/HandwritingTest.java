package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
		HandWritingManager.instance = null;
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "signing";
		// as a local page of the app comes: its file's path
		msg.baseUrl = AppConfig.getRootPath() + "apps/signing/index.xhtml";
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
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(HandwritingActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(HandwritingActivity.class, started.intent).setup().get();
	}

	// the pad of the screen, laid out 400 x 400, with a stroke from (100, 100) to (300, 100) when write
	private static void write(Activity screen, boolean write) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 400, 600);
		View pad = layout.getChildAt(0);
		if (write) {
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0));
			pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		}
	}

	@Test
	public void theHandwritingFieldIsWrittenOnItsScreenInItsPenAndKept() throws Exception {
		Activity screen = openScreen();
		write(screen, true);
		screen.findViewById(HandwritingPopupWindow.OK).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		String path = (String) js("got");
		// kept in a record named after the page and the time
		assertTrue(path, path.matches(".*/data/handwriting/index\\.xhtml\\d{14}/[^/]+"));
		assertEquals(path, js("document.getElementById('w').imagePath"));
		assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("path"));
		FileInputStream in = new FileInputStream(path);
		assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(200, 100));
		in.close();
		// its record outlasts the purge at the next start
		File file = new File(path);
		HandWritingManager.instance.createTable();
		assertTrue(HandWritingManager.instance.exists2(file.getParentFile().getName(), file.getName()));
		assertTrue(file.isFile());
	}

	@Test
	public void cancelOrNothingWrittenKeepsTheFieldAndTheSignatureOpensAPopup() {
		Activity screen = openScreen();
		write(screen, true);
		screen.findViewById(HandwritingPopupWindow.CANCEL).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		screen = openScreen();
		write(screen, false);
		screen.findViewById(HandwritingPopupWindow.OK).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("none", js("got"));
		assertEquals("", js("document.getElementById('w').imagePath"));
		assertNull(HandWritingManager.instance);

		js("document.getElementById('s').open()");
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(((HandSignView) page.findElementById("s")).useActivity);
	}
}
