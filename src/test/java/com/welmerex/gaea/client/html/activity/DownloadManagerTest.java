/*
 * Runs the client against a local GatewayServer serving the stub apps, and checks the download
 * screen and download notifications. setUp resets the client, starts the gateway and initialises
 * ExMobiEngine with its address; tearDown stops both. download fires a page's download link and
 * gives the file it should fill, await waits until that file has its stub's full size, row finds a
 * file's row on the screen, and serve is a one-shot HTTP server that can hold back part of a body
 * until a latch is counted down. The notification tests read progress text from the first
 * notification's content view.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiSettingInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The download manager screen: the files a page's download links fetched, with their progress,
 * as the host app's facade lists and clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/**
	 * The gateway serves demo/<name> here at /apps/demo/<name>; await compares against these
	 * files' sizes.
	 */
	private static final File APPS = new File("stubs/gateway/apps");

	private Context ctx;
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		ClientHarness.reset();
		ctx = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start(APPS);
		// Any engine left running is stopped first, so the new settings point it at this test's
		// gateway.
		ExMobiEngine.exit(ctx);
		ExMobiSettingInfo set = new ExMobiSettingInfo();
		set.ip = gateway.host();
		set.port = String.valueOf(gateway.port());
		ExMobiEngine.init(ctx, set, null);
	}

	@After
	public void tearDown() {
		gateway.stop();
		ExMobiEngine.exit(ctx);
	}

	// a page's download link: "script:download." with app id, charset, push id, file name, url, channel
	private File download(String name) {
		ActionRequest link = new ActionRequest();
		// The link's fields are separated by ".@%#*"; push id and channel are left empty.
		link.url = "script:download.demo.@%#*utf-8.@%#*.@%#*" + name + ".@%#*http://" + gateway.host() + ":"
				+ gateway.port() + "/apps/demo/" + name + ".@%#*";
		// The action number 2 is passed as it stands.
		CoreManager.getInstance().executeAction(2, link, ctx);
		// Only the name's last part is used, so "script/greeting.js" lands in the download folder
		// as greeting.js.
		return new File(AppConfig.getInstance().getDownloadPath() + new File(name).getName());
	}

	private static void await(File file, String name) throws Exception {
		long size = new File(APPS, "demo/" + name).length();
		// At most 200 rounds of 25 ms, about five seconds; idling lets the progress posted to the
		// main thread run between checks.
		for (int i = 0; i < 200 && file.length() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Fails when the file never reached the stub's size.
		assertEquals(size, file.length());
	}

	@Test
	public void theScreenShowsEachDownloadAndItsCancelButtonDropsIt() throws Exception {
		// two links tapped one after the other: both files come
		File page = download("index.xhtml");
		File script = download("script/greeting.js");
		await(page, "index.xhtml");
		await(script, "script/greeting.js");
		ArrayList<String> listed = new ArrayList<String>();
		for (Object info : ExMobiEngine.getDownloadInfos(ctx, 0)) {
			listed.add(((TransferProgress) info).url);
		}
		// The listed paths go into the failure message.
		assertTrue(listed.toString(), listed.contains(page.getPath()) && listed.contains(script.getPath()));

		ActivityController<DownLoadManagerActivity> first = Robolectric.buildActivity(DownLoadManagerActivity.class).setup();
		DownLoadManagerActivity screen = first.get();
		ListView list = (ListView) screen.findViewById(R.id.exmobi_downloading_list);
		int at = row(list, script);
		View row = list.getAdapter().getView(at, null, list);
		TextView name = (TextView) row.findViewById(R.id.exmobi_downloading_item_info_filename);
		assertEquals("greeting.js", name.getText());
		// done: its size in K, the bar full
		TextView size = (TextView) row.findViewById(R.id.exmobi_downloading_item_info_progress);
		// The size in K with two decimals, e.g. 1536 bytes shows as "1.50K".
		assertEquals(String.format(Locale.US, "%.2fK", script.length() / 1024.0), size.getText());
		// A secondary progress of 100 is a full bar.
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.exmobi_downloading_item_info_progress_horizontal))
				.getSecondaryProgress());

		// closed, the screen is told nothing more; opened again, cancel on a row drops that
		// download, not the other
		first.destroy();
		final int[] told = { 0 };
		// The observer sits on the destroyed screen's adapter, which must no longer be told of
		// list changes.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0]++;
			}
		});
		list = (ListView) Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get()
				.findViewById(R.id.exmobi_downloading_list);
		// The row's cancel drops that download from DownloadManager's list.
		list.getAdapter().getView(row(list, script), null, list).findViewById(R.id.exmobi_downloading_item_cancel)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, row(list, script));
		assertTrue(row(list, page) >= 0);
		// The destroyed screen's adapter was not told of the cancel.
		assertEquals(0, told[0]);

		// Clearing removes the downloaded files and their entries, so a new screen lists neither.
		assertTrue(ExMobiEngine.clearDownload(ctx));
		assertFalse(page.exists());
		screen = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		assertEquals(-1, row((ListView) screen.findViewById(R.id.exmobi_downloading_list), page));
	}

	// the row of the download to file; -1 when there is none
	private static int row(ListView list, File file) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TransferProgress) list.getAdapter().getItem(i)).url.equals(file.getPath())) {
				return i;
			}
		}
		return -1;
	}

	// a server of one file of length bytes at /f.bin, which sends first of them, then the rest when told
	private static String serve(final int length, final int first, final CountDownLatch rest) throws Exception {
		// Port 0 takes any free port; a backlog of one is enough for the single connection served.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// The request is read up to the blank line that ends its headers; the request
					// itself is ignored.
					while (in.readLine().length() > 0) {
					}
					OutputStream out = s.getOutputStream();
					// Content-Length gives the client the total, from which the notification's
					// percentage is worked out.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes());
					out.write(new byte[first]);
					out.flush();
					// Waits for the latch, at most ten seconds, before sending the rest of the
					// body.
					rest.await(10, TimeUnit.SECONDS);
					out.write(new byte[length - first]);
					s.close();
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/f.bin";
	}

	@Test
	public void aScriptsDownloadShowsItsProgressInANotificationUntilItEndsOrIsCancelled() throws Exception {
		// a server that sends half of the file, then the rest when told
		CountDownLatch rest = new CountDownLatch(1);
		JScript js = new JScript(new HtmlPage("demo", null, null));
		// With 2048 bytes and 1024 sent first, the transfer stops at half, so the notification
		// shows 50%.
		js.parseScript("new DirectDownload('" + serve(2048, 1024, rest) + "', 'get').send();", false);

		final ShadowNotificationManager notes = shadowOf(
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		for (int i = 0; i < 200 && progress(notes).indexOf("50%") < 0; i++) {
			Thread.sleep(25);
		}
		assertTrue(progress(notes), progress(notes).endsWith(" 50%"));
		rest.countDown();
		// Once the rest is sent the download ends and its notification goes.
		ClientHarness.await(200, () -> notes.size() == 0);

		// JSUtil's download of 1 MiB through the gateway, asked to notify; its transfer waits on
		// the download list after its first bytes while the notification's cancel is tapped
		File file = new File(AppConfig.getInstance().getDownloadPath() + "f.bin");
		// Holding DownloadManager's lock blocks its synchronized methods, so the transfer thread
		// stalls at its first progress report while the cancel is tapped on this thread, which may
		// take the lock again.
		synchronized (DownloadManager.getInstance()) {
			// The whole 1 MiB is sent at once and the latch is already down; only the held lock
			// stops the transfer.
			js.parseScript("new JSUtil().download('" + serve(1 << 20, 1 << 20, rest) + "', '');", false);
			// 1 << 20 bytes show as a total of "1.00M" in the progress line.
			ClientHarness.await(200, () -> progress(notes).indexOf("/1.00M ") > 0);
			notes.getAllNotifications().get(0).contentView.apply(ctx, null)
					.findViewById(R.id.exmobi_uploading_item_cancel).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// When the lock is let go the transfer finds itself cancelled and stops, and its
		// notification goes.
		ClientHarness.await(200, () -> notes.size() == 0);
		// The file never got all its bytes, and the cancelled download is off the list.
		assertTrue(file.length() < 1 << 20);
		assertEquals(0, ExMobiEngine.getDownloadInfos(ctx, 0).size());
	}

	// the progress line of the download's notification; "" while there is none
	private String progress(ShadowNotificationManager notes) {
		if (notes.size() == 0) {
			return "";
		}
		// The notification's remote view is inflated to read the text it shows.
		View view = notes.getAllNotifications().get(0).contentView.apply(ctx, null);
		return ((TextView) view.findViewById(R.id.exmobi_uploading_item_info_progress)).getText().toString();
	}
}
