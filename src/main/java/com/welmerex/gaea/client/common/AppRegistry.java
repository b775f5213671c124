package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.appmanager.SrvManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The light apps the native app lists show (AppManageAdapter, AppViewAdapter): the installed apps
 * merged with the server's app list, each with its status (SrvManager.mergeAppLists). The list is
 * built when it is read after a change. The lists' listeners are held weakly, as the adapters
 * never remove theirs. Used on the UI thread.
 */
public class AppRegistry {

	// list types of getCount and getApp: every app of the list, the installed ones
	public static final int TYPE_ALL = 0;
	public static final int TYPE_INSTALLED = 1;

	private static AppRegistry instance;

	// the server's app list as it last came (SrvManager.onAppListResponse)
	private ArrayList remoteApps = new ArrayList();
	// the merged list; null until it is read again
	private ArrayList apps;
	private final ArrayList<WeakReference<DataSetObserver>> listeners = new ArrayList<WeakReference<DataSetObserver>>();

	/**
	 * Only creation is synchronized; every other method is meant for the UI thread.
	 */
	public static synchronized AppRegistry getInstance() {
		if (instance == null) {
			instance = new AppRegistry();
		}
		return instance;
	}

	public void addListener(DataSetObserver listener) {
		listeners.add(new WeakReference<DataSetObserver>(listener));
	}

	/** The server's app list came: the list is built again with it. */
	public void setApps(ArrayList remote) {
		// The list itself is copied, not its items, so later changes to the caller's list do not
		// reach the next merge.
		remoteApps = new ArrayList(remote);
		reload();
	}

	/** Forgets the list (apps were installed or removed); it is built again when next read. */
	public void clear() {
		apps = null;
	}

	/** Tells the listeners that the list changed, so that they read it again. */
	public void release() {
		// Walked backwards so that removing a cleared reference does not skip the entry after it.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			DataSetObserver listener = listeners.get(i).get();
			if (listener != null) {
				listener.onChanged();
			} else {
				listeners.remove(i);
			}
		}
	}

	/** The installed apps changed: the list is built again and the listeners are told. */
	public void reload() {
		// clear must come before release: listeners read the list in onChanged, and only a dropped
		// list is built again with the new data.
		clear();
		release();
	}

	public int getCount(int type) {
		return list(type).size();
	}

	public AppInfo getApp(int position, int type) {
		// position counts within the list of that type, so the same app can have different
		// positions under TYPE_ALL and TYPE_INSTALLED.
		return (AppInfo) list(type).get(position);
	}

	/** The app of the list with this id (case ignored); null when there is none. */
	public AppInfo getApp(String appId) {
		ArrayList all = list(TYPE_ALL);
		for (int i = 0; i < all.size(); i++) {
			AppInfo info = (AppInfo) all.get(i);
			// A null appId matches nothing, as equalsIgnoreCase returns false for null.
			if (info.appId.equalsIgnoreCase(appId)) {
				return info;
			}
		}
		return null;
	}

	/** Installs the server's package of an app again over the installed one. */
	public void syncApp(String appId, String version, Context ctx) {
		SrvManager.requestUpdate(appId, version, false);
	}

	/** Removes an installed app; the list is reloaded and the screen of ctx refreshed once it is gone. */
	public void uninstallApp(String appId, String version, Context ctx) {
		SrvManager.uninstallApp(appId, null, ctx, null, false);
	}

	private ArrayList list(int type) {
		if (apps == null) {
			apps = SrvManager.loadLocalApps();
			// remoteApps is kept, so every rebuild after clear merges in the last server list
			// without a new request.
			SrvManager.mergeAppLists(apps, remoteApps);
		}
		// Any type other than TYPE_INSTALLED gives the full list.
		if (type != TYPE_INSTALLED) {
			return apps;
		}
		// A new list on each call: the apps whose status is not NOTSETUP, in the order of the full
		// list.
		ArrayList installed = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			if (((AppInfo) apps.get(i)).status != AppStatus.NOTSETUP) {
				installed.add(apps.get(i));
			}
		}
		return installed;
	}
}
