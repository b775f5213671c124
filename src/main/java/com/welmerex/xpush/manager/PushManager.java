package com.welmerex.xpush.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.model.DirectPushMessage;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.service.PushHandler;
import com.welmerex.xpush.storage.file.PushFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The push module. Its static state is what the push server told of itself, kept by the
 * background connection (BackgroundConnectManager) and, between runs, in the client's
 * preferences (PushConfig.load); init() sets up the rest: the message store (PushFiles), the
 * fetcher of messages (PushHandler) and the receivers of the two announcements, a message kept
 * ("&lt;package&gt;com.fh.xpush.tonotification", from the background connection) and a message
 * the host app passed on ("&lt;package&gt;com.fh.exmobisdk.derecttcppush", from
 * ExMobiEngine.pushNotify), each shown as a notification. The instance answers the scripts'
 * questions about the messages kept.
 */
public class PushManager {

	private static final String NOTIFICATION_CHANNEL = "push";

	// interface version of the push server ("4.0.0"): the one kept with the push parameters
	// (preference "pushServerVersion"; "" when not known yet), and the one of the last reply
	// (header interfaceversion), which is kept when the push parameters are fetched
	public static String serverVersion;
	public static String pushServerVersion;
	// addresses of the push notification service, plain, SSL and TCP, as the background
	// connection last learnt them (the plain one is where PushHandler asks for messages)
	public static String pushPnsUrl;
	public static String pushPnsSslUrl;
	public static String pushTcpUrl;
	// the copies of the plain address pages take from the preferences: the push form
	// (PushChannelView) and the one scripts are shown (JSUtil.getServiceInfo)
	public static String pnsUrl;
	public static String serverUrl;
	// the client is subscribed to push at all
	public static boolean subscribed;
	// the gateway offers TCP push (header accept-feature)
	public static boolean tcpPushSupported;
	// push is on and the client subscribed: the background service is to run
	public static boolean serviceEnabled;

	public static Context context;
	public static PushManager instance;
	/**
	 * Exists before init runs, since init calls its load().
	 */
	public static PushConfig pushConfig = new PushConfig();
	public static PushFiles messageStore;
	public static PushHandler pushHandler;
	// the messages being fetched (PendingRequest), and the fetch put off while there was no network
	public static List pendingRequests = Collections.synchronizedList(new ArrayList());
	public static List delayedMessages = Collections.synchronizedList(new ArrayList());

	// messages announced since the notification was last cleared
	private int announced;

	/** Sets the module up once, with context, else the client's context. */
	public static synchronized void init() {
		// Only the first call sets anything up; later calls, even with another context, change
		// nothing.
		if (instance != null) {
			return;
		}
		if (context == null) {
			context = AppContext.getContext();
		}
		// Keeps the application context, so receivers registered with it are not tied to an
		// activity's lifetime.
		if (context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		messageStore = new PushFiles(context);
		// Fetches run on this thread, off the caller's.
		HandlerThread thread = new HandlerThread("xpush");
		thread.start();
		pushHandler = new PushHandler(thread.getLooper());
		// Runs after context is set, since load() reads PushManager.context first.
		pushConfig.load();
		// Set last; init is synchronized and checks instance first, so the setup runs at most
		// once.
		instance = new PushManager();
		instance.register(context);
	}

	private void register(Context ctx) {
		// The actions start with the package name, so another app carrying this module gets its
		// own actions.
		String pkg = ctx.getApplicationInfo().packageName;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The filter admits only the two actions, so anything not ending in
				// "tonotification" is the direct push.
				if (intent.getAction().endsWith("tonotification")) {
					// Counts up until cancelNotification or clearPushes resets it: the first
					// message shows no number, the third shows "3".
					announced++;
					CharSequence title = intent.getCharSequenceExtra("title");
					// All kept messages share one notification id, so each new one replaces the
					// last instead of stacking.
					showNotification(c, messageNotificationId(c), title == null ? "" : title.toString(),
							announced > 1 ? String.valueOf(announced) : null);
				} else {
					String id = intent.getStringExtra("drectpushid");
					String content = intent.getStringExtra("pushmsgcontent");
					// The type extra is stored as sent; getStringExtra gives null if the sender
					// left it out.
					messageStore.saveDirectPush(id, intent.getStringExtra("pushmsgtype"), content);
					// The notification id comes from the push id, so a repeated id replaces its
					// earlier notification.
					showNotification(c, ViewUtils.parseIntOr(id, 0), content, null);
				}
			}
		};
		IntentFilter filter = new IntentFilter(pkg + "com.fh.xpush.tonotification");
		filter.addAction(pkg + "com.fh.exmobisdk.derecttcppush");
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(receiver, filter);
		}
	}

	// the id of the notification of kept messages (JSUtil cancels it under this id)
	private static int messageNotificationId(Context ctx) {
		// The logo's resource id is the notification id; it stays fixed within a build, and JSUtil
		// cancels by it.
		return ViewUtils.getResourceId(ctx, "R.drawable.exmobi_xpush_logo");
	}

	// shows a notification that opens the client; count, when given, is the number of messages
	private static void showNotification(Context ctx, int id, String title, String count) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 a notification needs a channel; creating one that exists only updates
			// its name, so this runs on every call.
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					ResourceUtil.getString("exmobi_res_msg_tip", ctx), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(ctx);
		}
		int icon = messageNotificationId(ctx);
		// An id of 0 means no logo resource; the system chat icon stands in, since a notification
		// without a small icon is refused.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setAutoCancel(true);
		if (count != null) {
			// count is only ever String.valueOf(announced) or null, so parseInt gets a decimal
			// here.
			builder.setNumber(Integer.parseInt(count)).setContentText(count);
		}
		// A package with no launcher activity gives no launch intent; the notification then opens
		// nothing.
		if (launch != null) {
			// FLAG_IMMUTABLE is required from API 31; request code 0 and the same intent make
			// every notification share one PendingIntent.
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}

	/** Forgets the messages of a removed app. */
	public void removeApp(String appId) {
		messageStore.removeApp(appId);
	}

	public ArrayList<PushMessage> getPushList(String where) {
		return messageStore.getPushList(where);
	}

	public int countPushes(String where) {
		return messageStore.countPushes(where);
	}

	/**
	 * A kept message's fields: 0 record id, 1 page, 2 app, 3 title, 4 push identifier, 5 channel,
	 * 6 date, 7 keep ("false": shown once), 8 read, 9 extra; null when there is none.
	 */
	public String[] getPushInfo(int recordId) {
		return messageStore.getPushInfo(recordId);
	}

	public void markRead(String pushIdentifier) {
		messageStore.markRead(pushIdentifier);
	}

	public boolean deletePush(String pushIdentifier) {
		return messageStore.deletePush(pushIdentifier);
	}

	/** 0 when every message is deleted. */
	public int deleteAllPushes() {
		return messageStore.deleteAll();
	}

	public ArrayList<DirectPushMessage> getDirectPushInfos(String where) {
		return messageStore.getDirectPushInfos(where);
	}

	/** The notification id was cleared; the count of announced messages starts again with it. */
	public void cancelNotification(int id) {
		// Only the kept-messages notification resets the count; a direct push id leaves it alone.
		if (id == messageNotificationId(context)) {
			announced = 0;
		}
	}

	/** Every notification was cleared. */
	public void clearPushes() {
		announced = 0;
	}
}
