/*
 * Starts a gateway server over the stub apps folder and writes a settings file that points the
 * client's ip and normal port at it. It then reloads the config and asks connection queue 3 to
 * fetch a script URL for an anonymous element. The element's onData records the handle and the
 * body. The test pumps the main looper until something arrives, then expects one delivery, tagged
 * icon, whose text begins with the script's function.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The direct queue against the gateway stand-in, which the settings point at: an element's own
 * URL (an image's src) is fetched and handed to the element.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayConnectionTest {

	@Test
	public void elementLoadsADirectUrlItself() throws Exception {
		ClientHarness.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		GatewayServer gateway = GatewayServer.start(new File("stubs/gateway/apps"));
		try {
			// The first loadConfig sets the root path that the settings file is written under. The
			// second load, after the write, is the one that picks up the gateway address.
			AppConfig.getInstance().loadConfig(ctx);
			FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
					+ "</ip><port><normalport>" + gateway.port() + "</normalport></port></setting>");
			AppConfig.getInstance().loadConfig(ctx, 0, true);
			AppContext.init(ctx, null, null);

			HtmlPage page = new HtmlPage();
			page.appId = "demo";
			page.groupKey = "demo";
			final List<String> received = new ArrayList<String>();
			HtmlElement icon = new HtmlElement(null) {
				@Override
				public void onData(byte[] bytes, int offset, int len, String handle) {
					received.add(handle + ":" + new String(bytes, offset, len));
				}
			};
			String url = "http://" + gateway.host() + ":" + gateway.port() + "/apps/demo/script/greeting.js";
			ConnectManager2.getInstance(3).loadUrl(url, icon, "icon", page, 107);

			// Each pass runs whatever is queued on the main looper and then waits 50 ms. The loop
			// stops at the first delivery or after 200 passes, about ten seconds.
			for (int i = 0; i < 200 && received.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(1, received.size());
			assertTrue(received.get(0), received.get(0).startsWith("icon:function greet()"));
		} finally {
			// Stopping in finally frees the server even when an assertion above fails.
			gateway.stop();
		}
	}
}
