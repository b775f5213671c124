/*
 * Tests CoreManager's module registry with Recorder, an EventTarget that logs each request and the
 * thread it arrived on, and refuses only type 99. Registering a module delivers a type 1 request
 * first, so each recorder's list starts with it. sendEvent hands a request over at once and
 * returns the module's answer, or false when no module has that number. Requests from postEvent,
 * and from schedule even when called on a worker thread, wait for the main looper to be idled and
 * then arrive there in order.
 */
package com.welmerex.gaea.client.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {

	// the modules this test registered are not the client's: later tests get the client anew
	@After
	public void forgetTheModules() throws Exception {
		ClientHarness.reset();
	}

	/** A module that keeps what it is sent, and the thread it was sent on. */
	static class Recorder extends EventTarget {
		final short id;
		final ArrayList<Request> got = new ArrayList<Request>();
		final ArrayList<Thread> threads = new ArrayList<Thread>();

		Recorder(int id) {
			this.id = (short) id;
		}

		@Override
		public short getModuleId() {
			return id;
		}

		@Override
		public synchronized boolean handleEvent(Request msg, Context ctx) {
			got.add(msg);
			threads.add(Thread.currentThread());
			// Type 99 is how a test makes a module refuse a request.
			return msg.getType() != 99;
		}
	}

	static Recorder register(int id) {
		Recorder r = new Recorder(id);
		CoreManager.getInstance().register(r, null);
		return r;
	}

	@Test
	public void aRegisteredModuleGetsItsInitRequestAndTheRequestsSentToItsNumber() {
		CoreManager core = CoreManager.getInstance();
		Recorder window = register(0);
		assertEquals(1, window.got.get(0).getType());
		assertSame(window, core.getModule(0));
		assertNull(core.getModule(7));
		assertFalse(core.sendEvent(7, new Request(5), null));

		// a send hands the request over at once and gives the module's answer
		Recorder action = register(2);
		Request msg = new Request(5);
		assertTrue(core.sendEvent(2, msg, null));
		assertFalse(core.sendEvent(2, new Request(99), null));
		// Index 1, because index 0 holds the registration request.
		assertSame(msg, action.got.get(1));

		// a module's own aSend goes through the same numbers
		Recorder data = register(1);
		action.aSend(1, msg, null);
		assertSame(msg, data.got.get(1));
	}

	@Test
	public void postedAndScheduledRequestsArriveLaterOnTheMainThread() throws Exception {
		final CoreManager core = CoreManager.getInstance();
		Recorder window = register(0);
		core.postEvent(0, new Request(5), null);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				core.schedule(0, new Request(6), null);
			}
		});
		worker.start();
		worker.join();
		// Only the registration request so far: neither the post nor the worker's schedule has
		// been delivered yet.
		assertEquals(1, window.got.size());

		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, window.got.size());
		assertEquals(6, window.got.get(2).getType());
		assertSame(Looper.getMainLooper().getThread(), window.threads.get(2));
	}
}
