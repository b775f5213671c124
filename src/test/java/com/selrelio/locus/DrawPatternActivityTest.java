/*
 * Runs the pattern lock under Robolectric: with a page of app "locked" open in window 0, the page
 * host (GaeaAndroid) coming back to the front starts DrawPatternActivity only while a pattern is
 * saved in the client's preferences. setUp restarts the client and opens that page, restart drives
 * the host's lifecycle and hands back what it started, lock saves a pattern and builds the lock
 * screen from that intent, and trace feeds touches to its LocusPassWordView. Preferences, window 0
 * and DrawPatternActivity.sStarted are static, so each test relies on setUp having reset them.
 */
package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.util.ViewUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The pattern lock over the page host when it comes back in front, with a page of app "locked" open.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawPatternActivityTest {

	private ActivityController<GaeaAndroid> host;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// The client is shut down and initialised again on the test application, so pages and
		// windows from an earlier test do not carry over.
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		host = Robolectric.buildActivity(GaeaAndroid.class).setup();
		HtmlMessage page = new HtmlMessage();
		page.appId = "locked";
		page.content = "<html><head><script></script></head><body><text>Locked</text></body></html>";
		// True when window 0 takes the page; its appId "locked" is what openApp reports while the
		// page stays open.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(page, host.get()));
		// Reset so each test starts with the flag false.
		DrawPatternActivity.sStarted = false;
	}

	// the host back in front; the screen it starts (null for none)
	private Intent restart() {
		// The lifecycle of leaving and coming back to the front; idle runs the work the host
		// posts, so a lock screen it starts is queued before it is read.
		host.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric hands back and removes the oldest started intent, so a second call only sees
		// later starts.
		return shadowOf(host.get()).getNextStartedActivity();
	}

	private static String openApp() {
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		// The top page's app, or null once the locked app has been closed and no page is left.
		return window.getPageStack() == null ? null : window.getPageStack().appId;
	}

	// traces the points (0-8, row by row) on a 300 x 300 pattern: centres 50, 150, 250; a second
	// passes after the first, as when a finger starts again while a wrong pattern still shows
	private static void trace(LocusPassWordView view, int... points) {
		// A 300 x 300 layout makes each cell 100, so point 5 (row 1, column 2) is touched at (250,
		// 150), well inside the cell / 3 radius pointAt accepts.
		view.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(t, t, action, 50 + points[i] % 3 * 100, 50 + points[i] / 3 * 100, 0));
			if (i == 0) {
				// ACTION_DOWN has already removed the clear a wrong trace posts a second later, so
				// letting a second of posted work run here must leave the new first point traced.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
		int last = points[points.length - 1];
		// Lifting the finger joins the traced points into the string for the listener, e.g. 0, 1,
		// 2, 5 give "0125".
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + last % 3 * 100, 50 + last / 3 * 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the client's preferences, where a saved pattern is kept
	private static SharedPreferences preferences() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private ActivityController<DrawPatternActivity> lock(String pattern) {
		// commit writes at once, so the restart right after reads the new pattern.
		preferences().edit().putString(LocusPassWordView.PASSWORD, pattern).commit();
		Intent started = restart();
		// Fails with a NullPointerException when the host started nothing.
		assertEquals(DrawPatternActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DrawPatternActivity.class, started).setup();
	}

	@Test
	public void theHostBackInFrontIsLockedUntilTheSavedPatternIsTraced() {
		// With no saved pattern loadPassword gives "", so nothing is locked and no screen starts.
		preferences().edit().clear().commit();
		assertNull(restart());
		assertFalse(DrawPatternActivity.sStarted);

		ActivityController<DrawPatternActivity> controller = lock("0125");
		DrawPatternActivity lock = controller.get();
		// The host returning while the lock is up starts no second lock screen.
		assertNull(restart());
		// "012" is not "0125": one failed attempt, the wrong-pattern tip, and the screen stays.
		trace(lock.patternView, 0, 1, 2);
		assertEquals(1, lock.attemptCount);
		assertEquals("Wrong pattern, try again", lock.tipView.getText().toString());
		assertFalse(lock.isFinishing());

		// The saved pattern finishes the lock and the locked app's page is still the one open.
		trace(lock.patternView, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertFalse(DrawPatternActivity.sStarted);
		controller.destroy();
		assertEquals("locked", openApp());
	}

	@Test
	public void aTripToTheGalleryIsLetThroughOnceAndAMapPageIsLockedToo() {
		preferences().edit().putString(LocusPassWordView.PASSWORD, "0125").commit();
		// A script picking a photo starts the gallery; the host's next return from it is let
		// through, the one after is locked.
		ViewUtils.getCurrentPage().getJScript().getContext().callFunction("new JSUtil().selectCameraPhoto()");
		assertEquals(Intent.ACTION_PICK, shadowOf(host.get()).getNextStartedActivity().getAction());
		assertNull(restart());
		lock("0125").destroy();

		HtmlMessage page = new HtmlMessage();
		page.appId = "locked";
		page.content = "<html><body><baidumap id=\"map\"/></body></html>";
		// A page with a baidumap element opens in its own activity, GMapActivity, whose intent is
		// taken from the host.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(page, host.get()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent map = shadowOf(host.get()).getNextStartedActivity();
		ActivityController<GMapActivity> mapHost = Robolectric.buildActivity(GMapActivity.class, map).setup();
		// That map host coming back to the front starts the lock as the page host does.
		mapHost.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(mapHost.get()).getNextStartedActivity();
		assertEquals(DrawPatternActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theFifthWrongPatternClosesTheLockedApp() {
		ActivityController<DrawPatternActivity> controller = lock("0125");
		DrawPatternActivity lock = controller.get();
		// Four wrong traces of "048" leave the screen and the locked app open.
		for (int i = 0; i < 4; i++) {
			trace(lock.patternView, 0, 4, 8);
		}
		assertFalse(lock.isFinishing());
		assertEquals("locked", openApp());

		// The fifth closes both: the lock finishes and, once destroyed, no page is open.
		trace(lock.patternView, 0, 4, 8);
		assertTrue(lock.isFinishing());
		controller.destroy();
		assertNull(openApp());
	}
}
