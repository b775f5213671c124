/*
 * Sets up push when created and fetches messages on a timer. onCreate readies PushManager and
 * registers the receiver for the repeating broadcast. Each start re-arms the alarm that feeds that
 * receiver and also fetches once at once. Fetches run on PushManager.pushHandler's thread.
 */
package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.xpush.manager.PushManager;

/**
 * The background connection of push: once started ("osboot", by ScriptLoadThread after a
 * subscription), it fetches the waiting messages now and then every pushFrequency minutes of
 * the settings (30 when unset), on an alarm that broadcasts "repeating" (BackgroundConnectManager
 * .cancelRepeatingAlarm cancels it when push is turned off).
 */
public class BackgroundService extends Service {

	public static final String ACTION_START = "osboot";
	public static final String ACTION_REPEAT = "repeating";

	private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PushManager.pushHandler.requestPushList();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (PushManager.context == null) {
			PushManager.context = getApplicationContext();
		}
		// init returns at once if already done, so a restarted service makes no second handler
		// thread; pushHandler must exist before the receiver or onStartCommand uses it.
		PushManager.init();
		IntentFilter filter = new IntentFilter(ACTION_REPEAT);
		// From API 33 a runtime receiver must say whether it is exported; not exported limits
		// "repeating" to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ClientSettings settings = AppConfig.getSettings();
		// For example, pushFrequency 15 gives 15 × 60000 = 900000 ms as both the delay and the
		// period; no settings, 0 or a negative value gives 30 minutes.
		long minutes = settings != null && settings.pushFrequency > 0 ? settings.pushFrequency : 30;
		Intent poll = new Intent();
		poll.setAction(ACTION_REPEAT);
		// The same action and request code 0 each time make an equal PendingIntent, so each start
		// replaces the earlier alarm rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, poll, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + minutes * 60000,
				minutes * 60000, pendingIntent);
		PushManager.pushHandler.requestPushList();
		// The system recreates a killed service and calls this method with a null intent, which it
		// never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(alarmReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
