/*
 * Opens a page with ViewManager over the main layout and feeds touches to the page's canvas. The
 * activity is given its content view, and AppContext is given the activity, before prepareViews
 * runs. showPage then adds the page's own screen view to the screen layout. A down, a move and an
 * up reach the page's handlers in that order, and touches stop once the canvas is told an
 * animation has started.
 */
package com.welmerex.gaea.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewManagerTest {

	// a page that keeps the touches it gets
	static class Page extends HtmlPage {
		/**
		 * Each touch event the page receives, in arrival order. The handlers return true to mark
		 * each event consumed.
		 */
		final ArrayList touches = new ArrayList();

		public boolean onTouchDown(TouchDownEvent e) {
			touches.add(e);
			return true;
		}

		public boolean onTouchMove(TouchMoveEvent e) {
			touches.add(e);
			return true;
		}

		public boolean onTouch(TouchEvent e) {
			touches.add(e);
			return true;
		}
	}

	private static void touch(GaeaCanvas canvas, int action) {
		// Builds a MotionEvent at (10, 20) with zero times and meta state and sends it through the
		// canvas's dispatchTouchEvent, as a real touch would arrive.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0));
	}

	@Test
	public void aPageOpenedOverOthersHasItsOwnViewOnTopAndGetsTheTouches() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.exmobi_main);
		// as the page host does: the context the views are made in
		AppContext.initActivity(host);
		ViewGroup box = (ViewGroup) host.findViewById(R.id.exmobi_main_screenlayout);
		ViewManager vm = ViewManager.getInstance();
		vm.prepareViews(host);
		Page page = new Page();
		vm.showPage(host, page);
		// The page's view is the third and last child, so it is drawn above the views that were
		// already there.
		assertEquals(3, box.getChildCount());
		assertSame(page.screenView, box.getChildAt(2));

		GaeaCanvas canvas = page.screenView.getCanvas();
		touch(canvas, MotionEvent.ACTION_DOWN);
		touch(canvas, MotionEvent.ACTION_MOVE);
		touch(canvas, MotionEvent.ACTION_UP);
		// up arrives as a plain TouchEvent carrying the raw y of 20, while down has its own
		// subclass.
		assertEquals(3, page.touches.size());
		TouchEvent down = (TouchEvent) page.touches.get(0);
		TouchEvent up = (TouchEvent) page.touches.get(2);
		assertTrue(down instanceof TouchDownEvent);
		assertEquals(20, up.y);
		// one touch, one record of what it reached
		assertSame(down.state, up.state);
		// an animating page takes no input
		canvas.onAnimationStart(page);
		touch(canvas, MotionEvent.ACTION_DOWN);
		assertEquals(3, page.touches.size());
	}
}
