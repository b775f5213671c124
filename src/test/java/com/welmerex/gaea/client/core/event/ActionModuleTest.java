/*
 * Before each test, recorders are registered for modules 0, 1 and 3, and action URLs are sent to
 * module 2 through CoreManager.executeAction. The tests then read which recorder got which
 * message. Update, file open, signature and close go to the network, data or window recorder, with
 * fields taken from the URL. A tel: URL starts a dial activity, and an unknown script word returns
 * false. An action sent from a worker thread reaches the window module only once the main looper
 * runs.
 */
package com.welmerex.gaea.client.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.a.PageCommand;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActionModuleTest {

	// the modules this test registered are not the client's: later tests get the client anew
	@After
	public void forgetTheModules() throws Exception {
		ClientHarness.reset();
	}

	private CoreManagerTest.Recorder window;
	private CoreManagerTest.Recorder data;
	private CoreManagerTest.Recorder network;

	// the client's modules, with the ones the action module sends to standing in for theirs
	@Before
	public void registerModules() throws Exception {
		// Resetting before registering as well means these recorders replace any modules an
		// earlier test left behind. AppContext.init gives the actions an application context.
		ClientHarness.reset();
		AppContext.init(RuntimeEnvironment.getApplication(), null, null);
		window = CoreManagerTest.register(0);
		data = CoreManagerTest.register(1);
		network = CoreManagerTest.register(3);
	}

	private static ActionRequest action(String url) {
		ActionRequest request = new ActionRequest();
		request.url = url;
		return request;
	}

	// as a page's link runs it: to module 2
	private boolean run(String url) {
		return CoreManager.getInstance().executeAction(2, action(url), RuntimeEnvironment.getApplication());
	}

	private static Request last(CoreManagerTest.Recorder module) {
		// Fails with an index error if the module got nothing, which stops the test at that check.
		return module.got.get(module.got.size() - 1);
	}

	@Test
	public void eachWordGoesToTheModuleThatDoesItOrToTheSystem() {
		assertTrue(run("gogaeaupdate"));
		assertEquals(12, ((CommandMessage) last(network)).type);

		// b.txt is the last path segment of the URL carried in the fields.
		assertTrue(run("script:openfile.demo.@%#*.@%#*.@%#*.@%#*http://h/f/b.txt.@%#*"));
		CommandMessage open = (CommandMessage) last(network);
		assertEquals(2, open.fileType);
		assertEquals("b.txt", open.fileName);
		assertEquals(0, open.headers.size());

		assertTrue(run("script:signature.demo.@%#*gbk.@%#*.@%#*s.pdf.@%#*/sdcard/s.pdf.@%#*.@%#*true"));
		FileMessage sign = (FileMessage) last(data);
		assertEquals("/sdcard/s.pdf", sign.path);
		assertEquals("gbk", sign.charset);
		assertTrue(sign.preview);

		assertTrue(run("close"));
		assertTrue(((PageCommand) last(window)).back);

		assertTrue(run("tel:10086"));
		Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		assertFalse(run("script:nosuchword"));
	}

	@Test
	public void anActionFromAnotherThreadRunsLaterOnTheMainThread() throws Exception {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				CoreManager.getInstance().sendMessage(CoreManager.ACTIONMESSAGE, action("close"), null);
			}
		});
		worker.start();
		worker.join();
		// The count is taken before idling, and the check after idling expects exactly one more.
		// So the worker's send was queued rather than delivered at once.
		int before = window.got.size();

		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, window.got.size());
		assertTrue(last(window) instanceof PageCommand);
	}
}
