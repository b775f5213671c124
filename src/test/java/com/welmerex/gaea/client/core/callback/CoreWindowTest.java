/*
 * Exercises CoreWindow on Robolectric's main looper, with looper time advanced by hand. A timer
 * message makes the window send TimerMessages to the module with id 1 registered in CoreManager
 * until the timer is stopped. Back presses are kept while the window's waiting view shows, and a
 * cancelable waiting view is dismissed by them. A request handled from another thread runs only
 * later, when the main looper runs.
 */
package com.welmerex.gaea.client.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.message.TimerMessage;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoreWindowTest {

	// the modules this test registered are not the client's: later tests get the client anew
	@After
	public void forgetTheModules() throws Exception {
		ClientHarness.reset();
	}

	/** A request the window runs, noting the thread it ran on. */
	static class Probe extends Request implements Runnable {
		/**
		 * Stays null until the window runs the probe, so it shows both whether and where it ran.
		 */
		Thread ranOn;

		Probe() {
			super(5);
		}

		public void run() {
			ranOn = Thread.currentThread();
		}
	}

	@Test
	public void aTimerFiresToTheDataModuleEveryDelayUntilItIsStopped() {
		final ArrayList<Request> fired = new ArrayList<Request>();
		// The window sends timer firings to module id 1, so this target collects each TimerMessage
		// it receives.
		CoreManager.getInstance().register(new EventTarget() {
			@Override
			public short getModuleId() {
				return 1;
			}

			@Override
			public boolean handleEvent(Request msg, Context ctx) {
				if (msg instanceof TimerMessage)
					fired.add(msg);
				return true;
			}
		}, null);
		CoreWindow window = new CoreWindow();
		TimerMessage timer = new TimerMessage();
		timer.timerId = 7;
		timer.delay = 100;
		timer.repeat = true;
		assertTrue(window.handleEvent(timer, null));

		// With delay 100 and repeat on, 250 ms of looper time fires the timer at 100 and 200 ms,
		// which makes 2.
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertEquals(2, fired.size());
		// Stopped by its timerId, so the next 500 ms add no firings.
		window.stopTimer(7);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(2, fired.size());
	}

	@Test
	public void backStaysWithTheWindowWhileItsWaitingViewShows() {
		CoreWindow window = new CoreWindow();
		assertFalse(window.isBackHandled());

		window.viewHost.waiting = true;
		window.viewHost.cancelable = false;
		// A waiting view that cannot be canceled takes the back press and stays shown.
		assertTrue(window.isBackHandled());
		assertTrue(window.viewHost.waiting);

		window.viewHost.cancelable = true;
		// A cancelable waiting view takes the back press as well, and the press also hides it.
		assertTrue(window.isBackHandled());
		assertFalse(window.viewHost.waiting);
	}

	@Test
	public void aRequestFromAnotherThreadIsHandledLaterOnTheMainThread() throws Exception {
		final CoreWindow window = new CoreWindow();
		final Probe probe = new Probe();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				window.handleEvent(probe, null);
			}
		});
		worker.start();
		// After join, handleEvent has returned on the worker, yet ranOn is still null, so the
		// request was not run there.
		worker.join();
		assertEquals(null, probe.ranOn);

		// Running the main looper's queue runs the posted request on the main thread.
		ShadowLooper.idleMainLooper();
		assertSame(Looper.getMainLooper().getThread(), probe.ranOn);
	}
}
