package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.Window;

/**
 * Activity and preference helpers. The client's settings are kept in the preferences file named
 * after the package (the file the push code also reads directly); activities of the client are
 * set up and started here.
 */
public class ActivityUtil {

	// request codes of the native activities launchApp starts
	private static int lastLaunchId = 2000;

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The stored string of key, def when there is none (or it is not a string). */
	public static String getString(Context ctx, String key, String def) {
		try {
			return prefs(ctx).getString(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static String getPreference(Context ctx, String key, String def) {
		return getString(ctx, key, def);
	}

	public static String getPref(Context ctx, String key, String def) {
		return getString(ctx, key, def);
	}

	/** Stores value under key: a Boolean, Integer, Long or Float as such, anything else as its text. */
	public static void putValue(Context ctx, String key, Object value) {
		SharedPreferences.Editor editor = prefs(ctx).edit();
		// null removes the key, so a later read gives the default.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else {
			editor.putString(key, value.toString());
		}
		// commit, not apply: the value is on disk when this returns.
		editor.commit();
	}

	public static void setPref(Context ctx, String key, Object value) {
		putValue(ctx, key, value);
	}

	public static void remove(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}

	/**
	 * The heap in MB the platform gives the client (its memory class). Devices at 50 or less take
	 * photos in the client's own camera screen, so that the system camera does not push the client
	 * out of memory.
	 */
	public static int getLevel(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null ? am.getMemoryClass() : 0;
	}

	/** A screen of the client: no title bar; on a pad, landscape. */
	public static void configure(Activity activity) {
		// requestWindowFeature has to come before the activity sets its content.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AppConfig.isPad) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * Starts the activity a page is shown in on its own (a map page host), which shows the current
	 * page of the window; openMode and index are the page's place in its stack, which the host
	 * reads from the stack itself.
	 */
	public static void startPageActivity(Context ctx, int openMode, int index, Class activityClass) {
		Intent intent = new Intent(ctx, activityClass);
		// Starting an activity from a context that is not an activity needs a new task.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Starts a native component: args are its package, its activity class and the file it loads
	 * (passed as "xmlfile"). A modal one (newTask false) opens over the activity in ctx and reports
	 * its result under the request code returned; otherwise it opens in a task of its own. -1 when
	 * the package or class is missing or no such activity is installed.
	 */
	public static int launchApp(Context ctx, String[] args, boolean newTask) {
		if (ctx == null || args == null || args.length < 2 || empty(args[0]) || empty(args[1])) {
			return -1;
		}
		Intent intent = new Intent();
		// Both names are trimmed; the file in args[2] is passed as given.
		intent.setComponent(new ComponentName(args[0].trim(), args[1].trim()));
		if (args.length > 2 && !empty(args[2])) {
			intent.putExtra("xmlfile", args[2]);
		}
		int id;
		synchronized (ActivityUtil.class) {
			// Under the class lock each launch gets its own code: 2001, 2002 and so on, never
			// reset.
			id = ++lastLaunchId;
		}
		try {
			// Only an activity can get a result, so a modal launch from any other context opens in
			// a new task; its id is still returned.
			if (!newTask && ctx instanceof Activity) {
				((Activity) ctx).startActivityForResult(intent, id);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			return -1;
		} catch (SecurityException e) {
			return -1;
		}
		return id;
	}

	private static boolean empty(String s) {
		// The literal text "null" counts as empty too.
		return s == null || s.trim().length() == 0 || s.equals("null");
	}
}
