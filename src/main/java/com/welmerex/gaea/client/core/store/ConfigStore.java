package com.welmerex.gaea.client.core.store;

import android.content.Context;

import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * What the client keeps for each light app beside its files: the handle of the app's database
 * (data/db/<appId>.db3, opened by the app's page stack) and the app's settings (the theme the
 * user chose, apptheme_themeid_<appId> in the client's preferences). App management tells it
 * when an app is installed, updated or removed.
 */
public class ConfigStore {

	private static ConfigStore instance;

	private Context context;
	// app id in lower case -> the database handle of the app
	private final HashMap<String, AppDatabase> databases = new HashMap<String, AppDatabase>();

	/**
	 * One store for the whole client. Only the first non-null context is kept; later ones are
	 * ignored.
	 */
	public static synchronized ConfigStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new ConfigStore();
		}
		// the application's context, once one is given
		if (instance.context == null && ctx != null) {
			// The application's context, so the store holds no activity.
			instance.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
		return instance;
	}

	/** The database handle of the app, null until openDatabase made one. */
	public synchronized AppDatabase getDatabase(String appId) {
		// Ids are folded to lower case, so "App" and "app" share one handle.
		return databases.get(key(appId));
	}

	/** Makes the app's database handle, which its stack then opens on the app's file. */
	public synchronized void openDatabase(String appId) {
		// A null id is ignored, and an existing handle is kept, so opening twice does not replace
		// it.
		if (appId != null && !databases.containsKey(key(appId))) {
			databases.put(key(appId), new AppDatabase());
		}
	}

	/** Closes the app's database and forgets its handle. */
	public synchronized void closeDatabase(String appId) {
		AppDatabase db = databases.remove(key(appId));
		if (db != null) {
			db.close();
		}
	}

	/**
	 * The app was installed or updated: an open stack of the app reads its new config.xml
	 * (name, version, title, theme, style).
	 */
	public void notifyInstalled(String appId) {
		// Only the stacks of window 0 are looked at. Ids match case-insensitively, like the
		// database keys.
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		ArrayList stacks = window != null ? window.getAppStacks() : null;
		for (int i = 0; stacks != null && i < stacks.size(); i++) {
			PageStack stack = (PageStack) stacks.get(i);
			if (stack.appId != null && stack.appId.equalsIgnoreCase(appId)) {
				stack.loadConfig(context);
			}
		}
	}

	/** The app was removed: its database, whose file goes with it, is closed. */
	public void notifyRemoved(String appId) {
		closeDatabase(appId);
	}

	/** The app is uninstalled: its database is closed and its settings go. */
	public void remove(String appId) {
		closeDatabase(appId);
		// The preference key uses appId as given, not lower-cased.
		ActivityUtil.remove(context, "apptheme_themeid_" + appId);
	}

	private static String key(String appId) {
		// Locale.US keeps the folding the same on every device locale. A null id maps to the ""
		// key.
		return appId == null ? "" : appId.toLowerCase(Locale.US);
	}
}
