package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network module's queues against the gateway stand-in, which the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayConnectionTest {

	private static final File APPS = new File("stubs/gateway/apps");

	private Context ctx;
	private GatewayServer gateway;
	// the replies the action module (2) and the data module (1) get
	private final List<AppTask> replies = new ArrayList<AppTask>();

	private class Module extends EventTarget {
		private final short id;

		Module(int id) {
			this.id = (short) id;
		}

		@Override
		public short getModuleId() {
			return id;
		}

		@Override
		public boolean handleEvent(Request msg, Context c) {
			if (msg instanceof AppTask) {
				replies.add((AppTask) msg);
			}
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start(APPS);
		AppConfig.getInstance().loadConfig(ctx);
		FileUtils.writeFile(AppConfig.getRootPath() + "data/sys/setting.xml", "<setting><ip>" + gateway.host()
				+ "</ip><port><normalport>" + gateway.port() + "</normalport></port></setting>");
		AppConfig.getInstance().loadConfig(ctx, 0, true);
		CoreManager.getInstance().register(new Module(1), ctx);
		CoreManager.getInstance().register(new Module(2), ctx);
		CoreManager.getInstance().register(new IdFactory(), ctx);
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	private AppTask awaitReply() throws InterruptedException {
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, replies.size());
		return replies.get(0);
	}

	@Test
	public void homeAppAsksForTheAppList() throws Exception {
		CommandMessage list = new CommandMessage(AppConfig.homeAppId, 5);
		list.params.put("action", "1");
		list.requestId = 41;
		CoreManager.getInstance().dispatch(3, list, ctx);

		AppTask reply = awaitReply();
		assertEquals(41, reply.requestId);
		assertEquals(5, reply.requestType);
		assertEquals(200, reply.statusCode);
		String xml = new String(reply.data, "UTF-8");
		assertTrue(xml, xml.contains("<appid>demo</appid>"));
		assertFalse(xml, xml.contains(AppConfig.homeAppId));
	}

	@Test
	public void updateSendsTheLocalManifestAndGetsOnlyWhatChanged() throws Exception {
		String unchanged = md5(new File(APPS, "demo/reply.xhtml"));
		String manifest = AppConfig.getRootPath() + "apps/demo/MANIFEST.data";
		FileUtils.writeFile(manifest, "0  /index.xhtml\n" + unchanged + "  /reply.xhtml\n1  /gone.xhtml\n");
		CommandMessage update = new CommandMessage(AppConfig.homeAppId, 5);
		update.params.put("action", "2");
		update.params.put("appid", "demo");
		update.params.put("version", "1.0.1");
		update.params.put("gettype", "1");
		update.params.put("manifes.data.path", manifest);
		CoreManager.getInstance().dispatch(3, update, ctx);

		AppTask reply = awaitReply();
		assertEquals("demo", reply.headers.get("appid"));
		assertTrue(reply.filePath.startsWith(AppConfig.getInstance().getDownloadPath()));
		List<String> entries = new ArrayList<String>();
		String diff = "";
		ZipInputStream zip = new ZipInputStream(new FileInputStream(reply.filePath));
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			entries.add(e.getName());
			if (e.getName().equals("diff.xml")) {
				diff = new String(zip.readAllBytes(), "UTF-8");
			}
		}
		zip.close();
		assertTrue(entries.toString(), entries.contains("index.xhtml"));
		assertFalse(entries.toString(), entries.contains("reply.xhtml"));
		assertTrue(diff, diff.contains("<add filetype=\"file\">/index.xhtml</add>"));
		assertTrue(diff, diff.contains("<delete filetype=\"file\">/gone.xhtml</delete>"));
	}

	@Test
	public void transferQueueDownloadsAFileToTheDownloadList() throws Exception {
		String url = "http://" + gateway.host() + ":" + gateway.port() + "/apps/demo/script/greeting.js";
		CommandMessage download = new CommandMessage("demo", 9);
		download.params.put("url", url);
		download.params.put("filename", "greeting.js");
		download.fileName = "greeting.js";
		CoreManager.getInstance().dispatch(3, download, ctx);

		AppTask reply = awaitReply();
		File saved = new File(AppConfig.getInstance().getDownloadPath() + "greeting.js");
		assertEquals(saved.getPath(), reply.filePath);
		assertEquals(new File(APPS, "demo/script/greeting.js").length(), saved.length());
		DownloadManager downloads = DownloadManager.getInstance(null);
		TransferProgress entry = null;
		for (int i = 0; i < downloads.getCount(0); i++) {
			if (downloads.getItem(0, i).savePath.equals(saved.getPath())) {
				entry = downloads.getItem(0, i);
			}
		}
		assertEquals(saved.length(), entry.downloadedSize);
		assertEquals(1, entry.state);
	}

	@Test
	public void elementLoadsADirectUrlItself() throws Exception {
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

		for (int i = 0; i < 200 && received.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, received.size());
		assertTrue(received.get(0), received.get(0).startsWith("icon:function greet()"));
	}

	private static String md5(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		byte[] digest = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
		in.close();
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
