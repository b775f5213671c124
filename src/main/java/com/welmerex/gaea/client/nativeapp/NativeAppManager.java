package com.welmerex.gaea.client.nativeapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.welmerex.gaea.client.appmanager.RequestHeaders;
import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.html.activity.ActivityListener;
import com.welmerex.gaea.client.nativeapp.net.DownloadTask;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The market of native Android apps. The gateway gives its catalog (command NATIVEAPPLIST, kept in
 * data/nativeapp/applist.xml for when the gateway cannot be reached): categories of apps, each app
 * with its id, name, version, Android package, icon and package address. An app's package is
 * fetched (DownloadTask) and handed to Android's package installer; the local apps are those whose
 * package is fetched or that are installed. The lists are changed in place, on the main thread,
 * and the screens that listen are told (onComplete) after each change.
 */
public class NativeAppManager {

	private static final String HOME_APP = "home_exmobi@welmerex";
	private static final String CATALOG = "applist.xml";

	private static NativeAppManager instance;

	// the categories: String[]{name, description, icon address}; the name is the category's code
	public ArrayList categories = new ArrayList();
	// every app of the market (AppInfo), and the apps of each category by its name
	private final ArrayList apps = new ArrayList();
	private final HashMap appsByCategory = new HashMap();
	private final ArrayList localApps = new ArrayList();
	private final ArrayList listeners = new ArrayList();
	// ids of the apps whose package is being fetched to be installed
	private final ArrayList fetching = new ArrayList();
	private boolean loading;

	/**
	 * Synchronized so that only one instance is made. The first call reads only the kept catalog,
	 * with no network.
	 */
	public static synchronized NativeAppManager getInstance() {
		if (instance == null) {
			instance = new NativeAppManager();
			instance.apply(FileUtils.readText(ViewUtils.getFullPath("nativeapp", CATALOG), null));
		}
		return instance;
	}

	/** The apps that are fetched or installed; the same list stays up to date. */
	public ArrayList getLocalApps() {
		return localApps;
	}

	/** The apps of a category, or every app for null. */
	public ArrayList getApps(String category) {
		if (category == null) {
			return apps;
		}
		ArrayList list = (ArrayList) appsByCategory.get(category);
		// An unknown category gets a new empty list that is not stored.
		return list != null ? list : new ArrayList();
	}

	/** The market's app with this id (and version, when one is given), or null. */
	public AppInfo findApp(String appId, String version) {
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = (AppInfo) apps.get(i);
			// A null or empty version matches any version.
			if (app.appId.equals(appId) && (version == null || version.length() == 0 || version.equals(app.version))) {
				return app;
			}
		}
		return null;
	}

	public void addListener(ActivityListener listener) {
		// A listener is kept once, so it is told once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ActivityListener listener) {
		listeners.remove(listener);
	}

	/** Whether the app's package has been fetched. */
	public static boolean isDownloaded(AppInfo app) {
		String path = DownloadTask.getLocalPath(app.updateUrl);
		// An empty local path means the address has no place on the device.
		return path.length() > 0 && new File(path).isFile();
	}

	/** The version of the app installed on the device, or null when it is not installed. */
	public static String getInstalledVersion(AppInfo app) {
		Context context = AppContext.getContext();
		if (context == null || app.packageName.length() == 0) {
			return null;
		}
		try {
			String version = context.getPackageManager().getPackageInfo(app.packageName, 0).versionName;
			// A package without versionName counts as installed, with "".
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether the app is installed in an older version than the market offers. */
	public static boolean canUpdate(AppInfo app) {
		String installed = getInstalledVersion(app);
		// Not installed means no update; the market's version has to be above the installed one.
		return installed != null && ViewUtils.compareVersion(app.version, installed) > 0;
	}

	/**
	 * Installs an app of the market: its package (the version the market offers) goes to the
	 * package installer, after it is fetched when it is not there yet.
	 */
	public static void installApp(String appId) {
		NativeAppManager manager = getInstance();
		AppInfo app = manager.findApp(appId, null);
		// An app without a package address cannot be installed.
		if (app == null || app.updateUrl.length() == 0) {
			return;
		}
		if (isDownloaded(app)) {
			// A fetched package goes straight to the installer; listeners are not told.
			ViewUtils.openPackage(DownloadTask.getLocalPath(app.updateUrl), AppContext.getContext());
		} else if (!manager.fetching.contains(appId)) {
			manager.fetching.add(appId);
			for (int i = 0; i < manager.listeners.size(); i++) {
				((ActivityListener) manager.listeners.get(i)).onStart();
			}
			new DownloadTask(app.updateUrl, manager.new PackageListener(appId)).start();
		}
	}

	/** Removes the fetched package of an app (an installed app stays installed). */
	public void deleteApp(String appId, String version, Context context) {
		AppInfo app = findApp(appId, version);
		// The toast shows only when the file was deleted; the lists are refreshed either way.
		if (app != null && isDownloaded(app) && new File(DownloadTask.getLocalPath(app.updateUrl)).delete()) {
			Toast.makeText(context, ResourceUtil.getString("exmobi_nativeappmanager_deleteappsucess", context),
					Toast.LENGTH_SHORT).show();
		}
		updateLocalApps();
		changed(null);
	}

	/** The local apps are looked at again now, and the catalog is asked of the gateway again. */
	public void refresh() {
		updateLocalApps();
		changed(null);
		// One catalog load at a time; loading is cleared on the main thread when the load is
		// applied.
		if (!loading) {
			loading = true;
			new Thread(new CatalogLoader(), "nativeapp-catalog").start();
		}
	}

	// the catalog's XML into the lists
	private void apply(String xml) {
		XmlNode root = XmlParser.parse(xml);
		// A catalog that does not parse keeps the old lists and only updates the local apps.
		if (root == null) {
			updateLocalApps();
			return;
		}
		// categories and apps are refilled in place, but each category's list is a new object. A
		// list from an earlier getApps(category) keeps the old apps.
		categories.clear();
		apps.clear();
		appsByCategory.clear();
		ArrayList nodes = root.getChildren("category");
		for (int i = 0; i < nodes.size(); i++) {
			XmlNode node = (XmlNode) nodes.get(i);
			String name = node.getAttribute("name");
			categories.add(new String[] { name, node.getAttribute("description"), node.getAttribute("icon") });
			ArrayList list = new ArrayList();
			ArrayList appNodes = node.getChildren("app");
			for (int j = 0; j < appNodes.size(); j++) {
				XmlNode appNode = (XmlNode) appNodes.get(j);
				AppInfo app = new AppInfo();
				app.appId = appNode.getAttribute("appid");
				app.name = appNode.getAttribute("name");
				app.version = appNode.getAttribute("version");
				app.packageName = appNode.getAttribute("package");
				app.iconUrl = appNode.getAttribute("icon");
				app.iconPath = DownloadTask.getLocalPath(app.iconUrl);
				app.updateUrl = appNode.getAttribute("url");
				list.add(app);
				apps.add(app);
			}
			appsByCategory.put(name, list);
		}
		updateLocalApps();
	}

	private void updateLocalApps() {
		localApps.clear();
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = (AppInfo) apps.get(i);
			// installed is asked of the package manager each time, so outside installs and
			// removals show up.
			app.installed = getInstalledVersion(app) != null;
			// An app listed in two categories is a local app only once.
			if ((app.installed || isDownloaded(app)) && !containsApp(localApps, app.appId)) {
				localApps.add(app);
			}
		}
	}

	private static boolean containsApp(ArrayList list, String appId) {
		for (int i = 0; i < list.size(); i++) {
			if (((AppInfo) list.get(i)).appId.equals(appId)) {
				return true;
			}
		}
		return false;
	}

	private void changed(TransferProgress progress) {
		// Copied, so a listener can remove itself while it is told.
		ArrayList all = new ArrayList(listeners);
		for (int i = 0; i < all.size(); i++) {
			((ActivityListener) all.get(i)).onComplete(progress);
		}
	}

	/** The catalog from the gateway: the reply's text, or null when none came. */
	private static String fetchCatalog() {
		String url = AppConfig.getInstance().getServerUrl();
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpParams params = new BasicHttpParams();
		// 15 s to connect and 45 s for the request; a new client each fetch, shut down at the end.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpRequest request = new HttpRequest();
		request.setHttpClient(client);
		request.setUrl(url);
		request.setTimeout(45000);
		Iterator it = RequestHeaders.getHeaders().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			request.addHeader((String) entry.getKey(), (String) entry.getValue());
		}
		request.addHeader("cmd", "NATIVEAPPLIST");
		request.addHeader("appid", HOME_APP);
		try {
			request.execute();
			// A status other than 200, or no data, gives null, and the kept catalog is used.
			return request.statusCode == 200 && request.data != null ? new String(request.data, "UTF-8") : null;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			// a gateway address the client cannot send to
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** Asks the gateway for the catalog and puts it in the lists (the kept one when none came). */
	private class CatalogLoader implements Runnable {
		public void run() {
			String path = ViewUtils.getFullPath("nativeapp", CATALOG);
			String xml = fetchCatalog();
			// Only a reply that parses overwrites the kept file, so a bad reply never replaces a
			// good catalog.
			if (xml != null && XmlParser.parse(xml) != null) {
				FileUtils.writeFile(path, xml);
			} else {
				xml = FileUtils.readText(path, null);
			}
			final String catalog = xml;
			// The lists change only on the main thread.
			ViewUtils.handler.post(new Runnable() {
				public void run() {
					loading = false;
					apply(catalog);
					changed(null);
				}
			});
		}
	}

	/** Told of the fetch of an app's package: a complete package goes to the package installer. */
	private class PackageListener implements DownloadListener {
		private final String appId;

		PackageListener(String appId) {
			this.appId = appId;
		}

		public void onDataChanged() {
		}

		public void onProgressChanged(final TransferProgress task) {
			ViewUtils.handler.post(new Runnable() {
				public void run() {
					// Copied, so a listener can remove itself while it is told.
					ArrayList all = new ArrayList(listeners);
					for (int i = 0; i < all.size(); i++) {
						((ActivityListener) all.get(i)).onProgress(task);
					}
				}
			});
		}

		public void onTaskFinished(final TransferProgress task) {
			ViewUtils.handler.post(new Runnable() {
				public void run() {
					// Removed first, so the app can be fetched again after a failure.
					fetching.remove(appId);
					Context context = AppContext.getContext();
					// Only state 1 goes to the installer; every other finish shows the failure
					// toast when there is a context.
					if (task.state == 1) {
						ViewUtils.openPackage(task.savePath, context);
					} else if (context != null) {
						Toast.makeText(context, ResourceUtil.getString("exmobi_res_msg_installfail", context),
								Toast.LENGTH_SHORT).show();
					}
					// A package fetched now counts as a local app.
					updateLocalApps();
					changed(task);
				}
			});
		}
	}
}
