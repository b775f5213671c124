package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.conn.IdFactory;
import com.welmerex.gaea.client.core.data.DataManagerModule;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	@Before
	public void setUp() throws Exception {
		ClientHarness.reset();
	}

	@Test
	public void initStoresTheHostSettingsInSettingXml() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().loadConfig(ctx);
		File file = new File(AppConfig.getRootPath() + "data/sys/setting.xml");
		file.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write("<setting><ip>10.0.0.5</ip><port><normalport>9001</normalport><sslport>9443</sslport></port>"
				+ "<dynamicip>10.9.9.9</dynamicip><name>ann</name></setting>");
		w.close();

		ExMobiSettingInfo set = new ExMobiSettingInfo();
		set.ip = "127.0.0.1";
		set.port = "18001";
		set.isSsl = true;
		ExMobiRegisterInfo reg = new ExMobiRegisterInfo();
		reg.ec = "acme";
		AppContext.init(ctx, set, reg);

		assertTrue(AppContext.initialized);
		assertTrue(CoreManager.getInstance().getModule(1) instanceof DataManagerModule);
		assertTrue(CoreManager.getInstance().getModule(3) instanceof IdFactory);
		AppConfig.getInstance().loadConfig(ctx, 0, true);
		ClientSettings s = AppConfig.getCurrentConfig();
		// the host's address wins over the one the server set; what the host left empty stays
		assertEquals("127.0.0.1", s.host);
		assertEquals(18001, s.port);
		assertEquals(9443, s.sslPort);
		assertTrue(s.isSsl);
		assertEquals("acme", s.ec);
		assertEquals("ann", s.name);
	}

	@Test
	public void aRepaintEventRepaintsThePageCanvasOtherEventsGoToTheWindow() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppContext.setContext(ctx);
		final ArrayList painted = new ArrayList();
		ViewManager.getInstance().addView(ScreenView.create(ctx, new GaeaCanvas(ctx, 2) {
			public void repaint(MenuEvent e) {
				painted.add(e);
			}
		}));
		MenuEvent repaint = new MenuEvent();
		AppContext.getInstance().postEvent(repaint);
		// posted: nothing happens before the UI thread runs
		assertTrue(painted.isEmpty());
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
		handled.clear();
		Request notice = new Request(123);
		AppContext.getInstance().postNotice(notice);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, handled.size());
		assertSame(notice, handled.get(0));
		assertEquals(1, painted.size());
	}

	@Test
	public void activitiesStackWithTheFirstAsMain() {
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		Activity map = Robolectric.buildActivity(Activity.class).create().get();
		Activity lock = Robolectric.buildActivity(Activity.class).create().get();
		AppContext.setActivity(main);
		AppContext.setActivity(map);
		AppContext.registerActivity(lock);
		assertSame(lock, AppContext.getTopActivity());
		assertSame(main, AppContext.getMainActivity());

		AppContext.unregisterActivity(lock);
		assertSame(map, AppContext.currentActivity);
		AppContext.registerActivity(lock);
		AppContext.clearTask();
		assertTrue(lock.isFinishing() && map.isFinishing());
		assertFalse(main.isFinishing());
		assertSame(main, AppContext.getCurrentActivity());

		AppContext.getEngine().shutdown(main, true);
		assertTrue(main.isFinishing());
		assertNull(AppContext.getMainActivity());
		assertFalse(AppContext.initialized);
	}
}
