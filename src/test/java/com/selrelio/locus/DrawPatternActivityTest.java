package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawPatternActivityTest {

	// traces the points (0-8, row by row) on a 300 x 300 pattern: centres 50, 150, 250
	private static void trace(LocusPassWordView view, int... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(t, t, action, 50 + points[i] % 3 * 100, 50 + points[i] / 3 * 100, 0));
		}
		int last = points[points.length - 1];
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + last % 3 * 100, 50 + last / 3 * 100, 0));
	}

	@Test
	public void theHostBackInFrontIsLockedUntilTheSavedPatternIsTraced() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(host);
		CoreManager.getInstance().register(new CoreWindow(), host);
		LocusPassWordView.preferences().edit().putString(LocusPassWordView.PASSWORD, "0125").commit();

		DrawPatternActivity.sStarted = false;
		DrawPatternActivity.launch(host);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(DrawPatternActivity.class.getName(), started.getComponent().getClassName());

		DrawPatternActivity lock = Robolectric.buildActivity(DrawPatternActivity.class, started).setup().get();
		lock.patternView.layout(0, 0, 300, 300);
		trace(lock.patternView, 0, 1, 2);
		assertEquals(1, lock.attemptCount);
		assertEquals("Wrong pattern, try again", lock.tipView.getText().toString());
		assertFalse(lock.isFinishing());

		trace(lock.patternView, 0, 1, 2, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());
		assertFalse(DrawPatternActivity.sStarted);
	}
}
