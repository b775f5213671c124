/*
 * Runs the push client against a local gateway server. Before each test the client is reset and
 * the gateway is started on a folder of apps. A settings file is then written that points at the
 * gateway with push turned on, the configuration is reloaded, and PushManager and AppContext are
 * pointed at the application. The tests cover channel queries, and subscriptions that are written
 * back to the settings file. They also cover the background service that fetches and stores
 * messages, notices sent by the host, the message list adapter, and the paths for failure and
 * unsubscribing.
 */
package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.PushMessageAdapter;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.html.ShownPage;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiPushInfo;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.model.ChannelInfo;
import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.xpush.model.DirectPushMessage;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.script.ScriptChannelObject;
import com.welmerex.xpush.subscribe.SubscriptionClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push against the gateway stand-in, whose demo app has the channel "news" with two messages
 * (stubs/gateway/push/demo/news).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The application context, set anew in setUp.
	 */
	private Context ctx;
	/**
	 * The running gateway. It is null once a test has stopped the gateway itself, so that tearDown
	 * skips it.
	 */
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		// Resets the client first, so that no state from an earlier test reaches the settings or
		// the push manager.
		ClientHarness.reset();
		ctx = RuntimeEnvironment.getApplication();
		serve(new File("stubs/gateway/apps"), "");
	}

	// the gateway on the folder apps, and the client's settings pointed at it, with push on and
	// the client on the channels given (<channel id="..">true</channel>...)
	private void serve(File apps, String channels) throws Exception {
		gateway = GatewayServer.start(apps);
		// The first load gives the root path for the settings file. The second load, with its
		// extra arguments, is the one that picks up the file just written.
		AppConfig.getInstance().loadConfig(ctx);
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
				+ "</ip><port><normalport>" + gateway.port() + "</normalport></port>"
				+ "<pushenabled>true</pushenabled><pushchannels>" + channels + "</pushchannels></setting>");
		AppConfig.getInstance().loadConfig(ctx, 0, true);
		// a new application for each test: the client's start sets push up again on it
		PushManager.context = ctx;
		AppContext.init(ctx, null, null);
	}

	@After
	public void tearDown() {
		// A test that stops the gateway itself sets this field to null, and the check allows for
		// that.
		if (gateway != null) {
			gateway.stop();
		}
	}

	@Test
	public void theChannelsOfAnAppComeFromTheGateway() {
		ScriptChannelObject result = new ScriptChannelObject();
		// Asks the gateway for demo's channels and fills the result object in place, with news as
		// the first channel.
		new BackgroundConnectManager().queryChannels(result, ctx, null, false, "demo");
		assertFalse(result.empty);
		assertEquals("news", ((ChannelInfo) result.channels.get(0)).id);
	}

	@Test
	public void aSubscriptionStartsTheServiceThatKeepsAndAnnouncesTheMessages() throws Exception {
		// Robolectric only records a service start, so the service is built from the recorded
		// intent and started by hand.
		subscribe("demo", "news", true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);

		Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
		// Gives the service up to 100 rounds of 50 ms, about 5 seconds, running the main looper
		// each round. The loop ends early once both of the channel's messages are stored.
		for (int i = 0; i < 100 && PushManager.instance.countPushes("") < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ArrayList<PushMessage> kept = PushManager.instance.getPushList("where appid='demo' AND channel='news'");
		assertEquals(2, kept.size());
		// The first stored message is titled Timetable and kept unread, isRead being the string
		// "0". After the looper runs, a single notification stands for the new messages.
		assertEquals("Timetable", kept.get(0).title);
		assertEquals("0", kept.get(0).isRead);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// the push form shown again ticks the channel subscribed to, and its ispush box
		ShownPage form = new ShownPage("", "<form id=\"f\" action=\"push.do\"><input type=\"checkbox\" id=\"on\" name=\"ispush\""
				+ " value=\"true\"/><input type=\"checkbox\" id=\"news\" name=\"push_channel\" value=\"news\"/>"
				+ "<input type=\"checkbox\" id=\"sport\" name=\"push_channel\" value=\"sport\"/></form>");
		assertTrue(((CheckBoxView) form.element("news")).checked);
		assertFalse(((CheckBoxView) form.element("sport")).checked);
		assertTrue(((CheckBoxView) form.element("on")).checked);
	}

	@Test
	public void aSubscriptionSendsTheAppsChannelsTheClientIsOnWithTheNewOne() throws Exception {
		// an app with the channels news and sport; the client is on news, and on another app's weather
		File folder = java.nio.file.Files.createTempDirectory("push").toFile();
		// Writes an app config that declares the channels news and sport. One message file is
		// written for each of news, sport and weather in the gateway's push folder.
		FileUtils.writeFile(folder + "/apps/paper/config.xml", "<config><appid>paper</appid>"
				+ "<pushchannel id=\"news\"/><pushchannel id=\"sport\"/></config>");
		String[] channels = { "news", "sport", "weather" };
		for (int i = 0; i < channels.length; i++) {
			FileUtils.writeFile(folder + "/push/paper/" + channels[i] + "/" + (i + 1) + ".xhtml", "<title>t</title>");
		}
		// Stops setUp's gateway so that serve can start a new one on this folder.
		gateway.stop();
		serve(new File(folder, "apps"), "<channel id=\"news\">true</channel><channel id=\"weather\">true</channel>");
		subscribe("paper", "sport", true);
		// the gateway lists the messages of the channels it was sent
		PushManager.pushHandler.fetchPushList(ctx);
		ArrayList<String> sent = new ArrayList<String>();
		for (PushMessage message : PushManager.instance.getPushList("where appid='paper'")) {
			sent.add(message.channel);
		}
		Collections.sort(sent);
		// weather is on in the settings but is not a channel of paper, so it is not sent and its
		// message is not fetched. news and the newly subscribed sport are both sent.
		assertEquals(Arrays.asList("news", "sport"), sent);
	}

	@Test
	public void theHostsPushIsKeptAndShownAndAWordWithoutIdFetchesTheWaitingMessages() {
		ExMobiPushInfo notice = new ExMobiPushInfo();
		notice.id = "7";
		notice.type = "Notify";
		notice.message = "The office is closed on Friday";
		// A Notify notice with id 7 is stored as a direct push and shown as a notification. The
		// notification's id is the notice's id and its title is the message.
		ExMobiEngine.pushNotify(ctx, notice);
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<DirectPushMessage> direct = PushManager.instance.getDirectPushInfos("");
		assertEquals(1, direct.size());
		assertEquals("Notify", direct.get(0).type);
		assertEquals(notice.message, direct.get(0).content);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(notice.message, shadowOf(shadowOf(nm).getNotification(7)).getContentTitle());

		// the host's word that there is something for the client: the messages of its channels
		subscribe("demo", "news", true);
		// A notice with no id and the message "1". It must lead to both of news's messages being
		// fetched.
		ExMobiPushInfo word = new ExMobiPushInfo();
		word.message = "1";
		ExMobiEngine.pushNotify(ctx, word);
		ClientHarness.await(400, () -> PushManager.instance.countPushes("where channel='news'") == 2);
	}

	@Test
	public void theMessageListShowsTheKeptMessagesNewestFirstWithTheirAttachments() {
		// Stored directly in the message store with no attachment. Its value of 11 sorts it before
		// the next message's 12.
		PushManager.messageStore.saveMessage("demo", "<html><body><div>Plain</div></body></html>", "Plain", "", "11",
				11, "11", "", "11", "", "", "");
		// a message as the background connection receives it: its file is fetched and kept
		AppTask message = new AppTask();
		// The fields describe a successful reply whose fileset lists one item, a script on the
		// gateway, shown under the text a.js.
		message.requestType = 6;
		message.statusCode = 200;
		message.contentType = 1;
		message.appId = "demo";
		message.data = ("<html><body><fileset><item href=\"http://" + gateway.host() + ":" + gateway.port()
				+ "/apps/demo/script/greeting.js\" text=\"a.js\"/></fileset></body></html>").getBytes();
		new BackgroundConnectManager().dispatchResponse(message, ctx, "With a file", "", "12", 12, "12", "", "12");
		// The adapter gets the stored messages in the store's order. The row at 0 is the message
		// with a file, so the store lists the newest first.
		PushMessageAdapter list = new PushMessageAdapter(ctx);
		ArrayList<PushMessage> kept = PushManager.instance.getPushList("where appid='demo'");
		for (int i = 0; i < kept.size(); i++) {
			list.addItem(kept.get(i));
		}
		ListView screen = new ListView(ctx);
		View first = list.getView(0, null, screen);
		View second = list.getView(1, null, screen);
		assertEquals("With a file", text(first, "exmobi_push_list_item_text_title"));
		assertEquals(kept.get(0).receiveDate, text(first, "exmobi_push_list_item_text_revdate"));
		// The receive date has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(kept.get(0).receiveDate.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Plain", text(second, "exmobi_push_list_item_text_title"));
		// Icons are compared by constant state. The message with an attachment shows the attach
		// icon, and the plain one shows the plain icon.
		assertSame(drawable("exmobi_syspage_pushmsg_attach"), icon(first));
		assertSame(drawable("exmobi_syspage_pushmsg"), icon(second));
		// The script API takes the record id and an empty second argument and returns the
		// attachment names.
		NativeArray files = (NativeArray) new JSUtil().jsFunction_getPushAttachment(new Object[] {
				String.valueOf(kept.get(0).recordId), "" });
		assertEquals(Collections.singletonList("a.js"), new ArrayList<Object>(files));
	}

	@Test
	public void withTheGatewayDownNoChannelsComeAndAScriptsSubscriptionFails() throws Exception {
		// Stops the gateway and clears the field, so that tearDown does not stop it a second time.
		gateway.stop();
		gateway = null;
		ScriptChannelObject channels = new ScriptChannelObject();
		new BackgroundConnectManager().queryChannels(channels, ctx, null, false, "demo");
		// With no gateway running, the query marks the result empty.
		assertTrue(channels.empty);

		ScriptChannelObject result = new ScriptChannelObject();
		// An asynchronous subscription to news against the stopped gateway. Once a service start
		// has been recorded, the result must carry the error.
		new BackgroundConnectManager().startAsyncQuery(channels("news"), ctx, null, false, "demo", result, null);
		ClientHarness.await(400, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertTrue(result.hasError);
	}

	@Test
	public void anUnsubscribeTakesTheClientOffItsChannelsAndStopsTheService() {
		BackgroundConnectManager connection = new BackgroundConnectManager();
		subscribe("demo", "news", true);
		// queryPushParams reads the subscription state into PushManager's static flags. The client
		// is subscribed while on news; after unsubscribing it is not subscribed and the service is
		// disabled.
		connection.queryPushParams(ctx);
		assertTrue(PushManager.subscribed);

		subscribe("demo", "news", false);
		connection.queryPushParams(ctx);
		assertFalse(PushManager.subscribed);
		assertFalse(PushManager.serviceEnabled);
		// A fetch after unsubscribing stores no messages.
		PushManager.pushHandler.fetchPushList(ctx);
		assertEquals(0, PushManager.instance.countPushes(""));

		// a script's subscription to no channel: the background service is stopped
		new BackgroundConnectManager().startAsyncQuery(null, ctx, null, false, "demo", new ScriptChannelObject(), null);
		// A one-element array lets the lambda hand the stopped intent out, since a lambda may only
		// capture effectively final locals.
		Intent[] stopped = new Intent[1];
		ClientHarness.await(400, () -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
		assertEquals(BackgroundService.class.getName(), stopped[0].getComponent().getClassName());
	}

	// as the push form of a page does (PushChannelView): the client on or off a channel of an app,
	// once the settings file holds it (each request reads the settings again from the file)
	private void subscribe(String appId, final String channel, final boolean on) {
		AppDatabase app = new AppDatabase();
		app.appId = appId;
		ChannelSubscription sub = new ChannelSubscription();
		sub.channel = channel;
		// Turns the single channel on or off for the app on page index.xhtml. It then waits until
		// the settings file holds the channel element with the new true or false value.
		new SubscriptionClient(app).updateSubscription(Collections.singletonList(sub), on, "index.xhtml");
		String kept = "<channel id=\"" + channel + "\">" + on + "</channel>";
		ClientHarness.await(400, () -> String.valueOf(FileUtils.readText(AppConfig.getRootPath() + "data/sys/setting.xml",
				ctx)).contains(kept));
	}

	/**
	 * Returns a modifiable one-item list holding a subscription with only its id set.
	 */
	private static List<ChannelSubscription> channels(String id) {
		ChannelSubscription sub = new ChannelSubscription();
		sub.id = id;
		return new ArrayList<ChannelSubscription>(Collections.singletonList(sub));
	}

	private String text(View row, String id) {
		// Looks up a view id by name through getResId, in the form R.id.<name>.
		return ((TextView) row.findViewById(ViewUtils.getResId(ctx, "R.id." + id))).getText().toString();
	}

	/**
	 * Returns the constant state of the view's background, so that two drawables from the same
	 * resource can compare as the same object.
	 */
	private Drawable.ConstantState icon(View row) {
		return row.findViewById(ViewUtils.getResId(ctx, "R.id.exmobi_push_list_item_icon")).getBackground()
				.getConstantState();
	}

	private Drawable.ConstantState drawable(String name) {
		return ctx.getDrawable(ViewUtils.getResId(ctx, "R.drawable." + name)).getConstantState();
	}
}
