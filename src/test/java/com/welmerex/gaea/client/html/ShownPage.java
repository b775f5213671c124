package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A page of a test's own, opened as the client opens an app's page (an HtmlMessage to window 0 on
 * the page host), drawn on its canvas and touched there as a finger would.
 */
public class ShownPage {

	public final Activity host;
	public final HtmlPage page;

	/** The page the client shows already on host (ClientHarness), drawn, to be touched. */
	public ShownPage(Activity host, HtmlPage page) {
		this.host = host;
		this.page = page;
		draw();
	}

	public ShownPage(String head, String body) {
		this("<html><head>" + head + "</head><body>" + body + "</body></html>");
	}

	/**
	 * Shut down, then init, so each page gets a fresh AppContext instead of earlier windows and
	 * pages.
	 */
	public ShownPage(String html) {
		Context app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "shown";
		msg.content = html;
		// Window 0 must accept the message, or there is no page to read.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		// Runs the main looper's posted work so the page is built before it is fetched.
		idle();
		page = ViewUtils.getCurrentPage();
		draw();
	}

	/** The screen as it is drawn now (drawing lays the page out). */
	public Bitmap draw() {
		View root = host.getWindow().getDecorView();
		// The decor view must already be laid out: Bitmap.createBitmap rejects a width or height
		// of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How many pixels of the screen drawn now have the colour. */
	public int count(int color) {
		Bitmap screen = draw();
		return count(screen, new Rect2(0, 0, screen.getWidth(), screen.getHeight()), color);
	}

	/** How many pixels of the box have the colour. */
	public static int count(Bitmap screen, Rect2 r, int color) {
		// The box is clipped to the bitmap. For example, (-5, 0, 10, 10) on a screen 8 wide counts
		// columns 0 to 7.
		int n = 0;
		for (int x = Math.max(r.x, 0); x < r.getRight() && x < screen.getWidth(); x++) {
			for (int y = Math.max(r.y, 0); y < r.getBottom() && y < screen.getHeight(); y++) {
				n += screen.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	/** Whether the element's text is drawn: a pixel in its rows darker than the page. */
	public static boolean shows(Bitmap screen, HtmlElement e) {
		// The rows are not clipped, so the bounds must lie within the bitmap. "Darker" means red
		// below 128, so the page's own background must have red of 128 or more.
		for (int y = e.measuredBounds.y; y < e.measuredBounds.getBottom(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (Color.red(screen.getPixel(x, y)) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Object js(String code) {
		return page.getJScript().getContext().callFunction(code);
	}

	public HtmlElement element(String id) {
		return page.findElementById(id);
	}

	/** A tap at the middle of the element as last drawn. */
	public void tap(HtmlElement e) {
		// For bounds (10, 20, 100, 40) the tap lands at (60, 40).
		drag(e.measuredBounds.x + e.measuredBounds.width / 2, e.measuredBounds.y + e.measuredBounds.height / 2, 0, 0);
	}

	/** A finger down at (x, y), moved by (dx, dy) in ten steps (a frame drawn after
	 * each) and lifted; the screen drawn again. */
	public void drag(int x, int y, int dx, int dy) {
		View canvas = page.screenView.getCanvas();
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx and dy both 0 there are no moves, so a tap is just down then up. Step i goes to
		// x + dx*i/10 in integer division: dx 25 gives 2, 5, 7, 10, and so on up to 25.
		for (int i = 1; (dx != 0 || dy != 0) && i <= 10; i++) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10,
					y + dy * i / 10, 0));
			// a frame between moves, as on a screen
			idle();
			draw();
		}
		// Up comes at t+120, after the last move at t+100.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
		draw();
	}
}
