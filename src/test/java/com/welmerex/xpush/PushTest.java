package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.model.ChannelInfo;
import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.script.ScriptChannelObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push against the gateway stand-in, whose demo app has the channel "news" with two messages
 * (stubs/gateway/push/demo/news).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Context ctx;
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start(new File("stubs/gateway/apps"));
		AppConfig.getInstance().loadConfig(ctx);
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
				+ "</ip><port><normalport>" + gateway.port() + "</normalport></port>"
				+ "<pushenabled>true</pushenabled></setting>");
		AppConfig.getInstance().loadConfig(ctx, 0, true);
		// a new application for each test: the module is set up again on it
		PushManager.context = ctx;
		PushManager.instance = null;
		PushManager.init();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void theChannelsOfAnAppComeFromTheGateway() {
		ScriptChannelObject result = new ScriptChannelObject();
		new BackgroundConnectManager().queryChannels(result, ctx, null, false, "demo");
		assertFalse(result.empty);
		assertEquals("news", ((ChannelInfo) result.channels.get(0)).id);
	}

	@Test
	public void aSubscriptionStartsTheServiceThatKeepsAndAnnouncesTheMessages() throws Exception {
		List<ChannelSubscription> channels = new ArrayList<ChannelSubscription>();
		ChannelSubscription news = new ChannelSubscription();
		news.id = "news";
		channels.add(news);
		ScriptChannelObject result = new ScriptChannelObject();
		result.hasError = true;
		new BackgroundConnectManager().startAsyncQuery(channels, ctx, null, false, "demo", result, null);
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(started);
		assertFalse(result.hasError);

		Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
		for (int i = 0; i < 100 && PushManager.instance.countPushes("") < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ArrayList<PushMessage> kept = PushManager.instance.getPushList("where appid='demo' AND channel='news'");
		assertEquals(2, kept.size());
		assertEquals("Timetable", kept.get(0).title);
		assertEquals("0", kept.get(0).isRead);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
