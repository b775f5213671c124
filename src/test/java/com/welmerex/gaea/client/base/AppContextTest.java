/*
 * Checks AppContext under Robolectric: events it posts run only on the main looper, a repaint
 * going to the page's canvas and a notice to the registered window; a landscape change on a page
 * host updates the screen info and still fills the page to the bottom; and activities registered
 * with it stack with the first as main. ClientHarness.reset runs before and after each test, since
 * these tests register their own views and windows with the shared managers.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	// the client anew, and again after (the window this test registers is not the client's)
	@Before
	@After
	public void reset() throws Exception {
		ClientHarness.reset();
	}

	@Test
	public void aRepaintEventRepaintsThePageCanvasOtherEventsGoToTheWindow() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppContext.setContext(ctx);
		final ArrayList painted = new ArrayList();
		// The canvas records each repaint it is given; the number 2 is passed as it stands.
		ViewManager.getInstance().addView(ScreenView.create(ctx, new GaeaCanvas(ctx, 2) {
			public void repaint(MenuEvent e) {
				painted.add(e);
			}
		}));
		MenuEvent repaint = new MenuEvent();
		AppContext.getInstance().postEvent(repaint);
		// posted: nothing happens before the UI thread runs
		assertTrue(painted.isEmpty());
		// Idling the main looper runs the posted event: the same object reaches repaint exactly
		// once.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, painted.size());
		assertSame(repaint, painted.get(0));

		final ArrayList handled = new ArrayList();
		CoreManager.getInstance().register(new CoreWindow() {
			public boolean handleEvent(Request msg, Context c) {
				handled.add(msg);
				return true;
			}
		}, ctx);
		// Emptied so the count below covers only the notice.
		handled.clear();
		Request notice = new Request(123);
		AppContext.getInstance().postNotice(notice);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, handled.size());
		assertSame(notice, handled.get(0));
		// The notice went to the window only: the canvas still holds just the repaint.
		assertEquals(1, painted.size());
	}

	/**
	 * Native graphics make Robolectric draw real pixels, which the red check needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageHostTurnedToLandscapeNotesItAndStillDrawsThePageToTheBottom() {
		ShownPage p = new ShownPage("<html><body style=\"background-color:#ff0000\"><div>x</div></body></html>");
		RuntimeEnvironment.setQualifiers("+land");
		p.host.onConfigurationChanged(p.host.getResources().getConfiguration());
		assertTrue(AppConfig.getScreenInfo().isLandscape);
		Bitmap screen = p.draw();
		// A pixel two rows above the bottom of the drawing is the body's red, so the page reaches
		// the bottom after the turn.
		assertEquals(Color.RED, screen.getPixel(1, screen.getHeight() - 2));
	}

	@Test
	public void activitiesStackWithTheFirstAsMain() {
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		Activity map = Robolectric.buildActivity(Activity.class).create().get();
		Activity lock = Robolectric.buildActivity(Activity.class).create().get();
		AppContext.setActivity(main);
		AppContext.setActivity(map);
		AppContext.setActivity(lock);
		// The first activity registered is the main one, whatever is registered after it.
		assertSame(main, AppContext.getMainActivity());

		AppContext.unregisterActivity(lock);
		// Dropping the top activity makes the one below it current again.
		assertSame(map, AppContext.currentActivity);
		AppContext.setActivity(lock);
		AppContext.clearTask();
		// clearTask finishes every stacked activity except the main one, which becomes current.
		assertTrue(lock.isFinishing() && map.isFinishing());
		assertFalse(main.isFinishing());
		assertSame(main, AppContext.currentActivity);
	}
}
