package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerex.gaea.client.appmanager.DataObserverRegistry;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.core.conn.AsyncConnectionManager;
import com.welmerex.gaea.client.core.conn.HttpConnectionManager;
import com.welmerex.gaea.client.core.store.ConfigStore;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.view.EventBindingStore;
import com.welmerex.gaea.client.view.ViewDispatcher;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewStyles;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.xpush.manager.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The client as its users meet it, for tests: the gateway stand-in on 127.0.0.1 with the client's
 * setting pointed at it, the launcher started, and each screen the client starts brought up in
 * turn. close() stops the gateway.
 */
public class ClientHarness implements AutoCloseable {

	public final GatewayServer gateway;
	public Activity screen;

	/** The gateway serving stubs/gateway/apps and the client started up to its first screen. */
	public ClientHarness() throws Exception {
		this(new File("stubs/gateway/apps"));
	}

	public ClientHarness(File apps) throws Exception {
		// Reset first, so no singleton from an earlier test is reused.
		reset();
		gateway = GatewayServer.start(apps);
		// Loaded first, so getRootPath gives the root the setting file is written under.
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		// Written before the launcher starts, so the client takes the gateway's address from it.
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
				+ "</ip><port><normalport>" + gateway.port() + "</normalport></port></setting>");
		screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		follow(10);
	}

	/** Installs appId from the gateway, as the app list's install does, unless it is there. */
	public void install(String appId) throws Exception {
		if (!ExMobiEngine.isAppExist(screen, appId)) {
			SrvManager.requestUpdate(appId, "", false);
			// Up to 100 short follows, each ending once a turn passes with nothing started.
			for (int i = 0; i < 100 && !ExMobiEngine.isAppExist(screen, appId); i++) {
				follow(1);
			}
		}
	}

	/** Installs appId when needed and opens it as a host app does (params "k=v&k2=v2"); its page. */
	public HtmlPage open(String appId, String params) throws Exception {
		install(appId);
		ExMobiEngine.openApp(screen, appId, params);
		follow(10);
		return currentPage();
	}

	/**
	 * Runs the main looper, with short waits for the client's threads, until done holds or rounds
	 * turns have passed; then asserts it. done is asked once a turn (it may take what it finds).
	 */
	public static void await(int rounds, BooleanSupplier done) {
		// done is asked before anything runs, so a condition already met returns at once.
		boolean met = done.getAsBoolean();
		for (int i = 0; i < rounds && !met; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// idle runs only the main looper; the sleep gives the client's own threads time.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			met = done.getAsBoolean();
		}
		assertTrue(met);
	}

	/** The button of view (a dialog's, a screen's) that says text; null when there is none. */
	public static View button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		// Depth first, so the first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The window's own dialog shown last, asserted to say message and to show on screen. */
	public static ConfirmDialog shownOn(Activity screen, String message) {
		ConfirmDialog shown = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shown.message);
		assertTrue(shown.isShowing());
		// The dialog's context wraps the activity. Comparing the base context shows the dialog is
		// on this screen, not another.
		assertSame(screen, ((ContextWrapper) shown.getContext()).getBaseContext());
		return shown;
	}

	/** Back on the screen in front, as the user presses it, and the screens it brings up followed. */
	public void back() throws Exception {
		// Sent to the screen the client holds as current, which can differ from screen.
		AppContext.currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		follow(3);
	}

	/** The page the window shows now. */
	public static HtmlPage currentPage() {
		return ((CoreWindow) CoreManager.getInstance().getWindow(0)).getPageStack().getCurrentPage();
	}

	/**
	 * Runs the client until it has been idle for rounds turns of the main looper (the network
	 * works on threads of its own), bringing up each screen it starts; the screen in front.
	 */
	public Activity follow(int rounds) throws Exception {
		for (int quiet = 0; quiet < rounds;) {
			// idleFor moves the looper clock 200 ms, so messages due within that time run too.
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			// Starts from the application context are taken first, then those from the current
			// screen, one per turn.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(screen).getNextStartedActivity();
			}
			// An intent with no component, such as a gallery pick, is not brought up and counts as
			// a quiet turn.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
				// rounds counts turns in a row with nothing started, so every new screen starts
				// the count again.
				quiet = 0;
			} else {
				quiet++;
				Thread.sleep(50);
			}
		}
		return screen;
	}

	// the client's singletons, which earlier tests in this JVM may have left behind
	private static final Class<?>[] SINGLETONS = { AppContext.class, AppConfig.class, CoreManager.class,
			ViewManager.class, ViewStyles.class, ConfigStore.class, AppRegistry.class, HttpConnectionManager.class,
			AsyncConnectionManager.class, NativeAppManager.class, PushManager.class, EventBindingStore.class,
			ViewDispatcher.class, DataObserverRegistry.class };

	/**
	 * The client as a new process finds it: its singletons are made anew, and what AppContext keeps
	 * of the activities and the set-up is forgotten. Tests share one JVM, so a test that needs the
	 * client fresh begins with this.
	 */
	public static void reset() throws Exception {
		for (Class<?> type : SINGLETONS) {
			// With instance null, the next getInstance makes a new one. A class with no such field
			// fails the reset.
			setStatic(type, "instance", null);
		}
		setStatic(AppConfig.class, "settings", null);
		setStatic(AppContext.class, "canvas", null);
		setStatic(AppContext.class, "backCanvas", null);
		// The list is cleared in place, so any holder of it sees it empty.
		Field activities = AppContext.class.getDeclaredField("activities");
		activities.setAccessible(true);
		((List<?>) activities.get(null)).clear();
		// the download list is one final instance: what it holds is forgotten
		for (String name : new String[] { "records", "downloads", "listeners", "cancelled" }) {
			// Each list is emptied rather than replaced, as the comment above says.
			Field list = DownloadManager.class.getDeclaredField(name);
			list.setAccessible(true);
			((List<?>) list.get(DownloadManager.getInstance())).clear();
		}
		DownloadManager.getInstance().isActive = false;
		DownloadManager.getInstance().currentView = null;
		// The next start runs the client's set-up again.
		AppContext.initialized = false;
		AppContext.activity = null;
		AppContext.currentActivity = null;
		AppContext.context = null;
		AppContext.currentContext = null;
		AppContext.appContext = null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public void close() {
		// Stops the gateway when the try-with-resources block ends.
		gateway.stop();
	}
}
