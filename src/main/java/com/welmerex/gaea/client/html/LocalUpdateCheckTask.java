package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.PageHostActivity;
import com.welmerex.gaea.client.core.a.VersionCheckInfo;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.List;

/**
 * The update check of an app opened from its local files (HtmlPage.openSystemFile, and every
 * launch of an app: ViewUtils.launchApp): the version of the app's config.xml is compared with
 * the one the server offers in the app list the client holds (SrvManager.remoteApps). When the
 * server's is higher, the app's page stack asks the user whether to update
 * (PageStack.showUpdateDialog, whose answer runs srvmng.update), on the page host once it is in
 * front: an app launched from the desktop brings its host up after the check is posted.
 */
public class LocalUpdateCheckTask implements Runnable {

	private final VersionCheckInfo info;

	// opener and context: the page that opened the app and its screen; the check needs only the
	// app and its version, and asks on the page host
	public LocalUpdateCheckTask(HtmlPage opener, VersionCheckInfo info, Context context) {
		this.info = info;
	}

	@Override
	public void run() {
		Activity front = AppContext.getCurrentActivity();
		// Until a page host is in front, the check reposts itself every 100 ms, so the dialog
		// opens on the host and not over the desktop.
		if (!(front instanceof PageHostActivity)) {
			ViewUtils.handler.postDelayed(this, 100);
			return;
		}
		offerUpdate(info, SrvManager.remoteApps, front);
	}

	/** The version apps (AppInfo entries of a server list) offer for appId above version; null if none. */
	static String newerVersion(String appId, String version, List apps) {
		// A null list offers nothing; ids match ignoring case, and entries with an empty server
		// version are skipped.
		for (int i = 0; apps != null && i < apps.size(); i++) {
			AppInfo app = (AppInfo) apps.get(i);
			if (app != null && app.appId.equalsIgnoreCase(appId) && app.serverVersion.length() > 0
					&& ViewUtils.compareVersion(app.serverVersion, version) > 0) {
				return app.serverVersion;
			}
		}
		return null;
	}

	/**
	 * Asks about the update when apps offer a higher version of the checked app, through the app's
	 * page stack (an app with no open stack is not asked about); true when asked.
	 */
	static boolean offerUpdate(VersionCheckInfo info, List apps, Context ctx) {
		String newer = newerVersion(info.appId, info.version, apps);
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		// Window 0 holds the page stacks; without it or without a newer version nobody is asked.
		if (newer == null || window == null) {
			return false;
		}
		List stacks = window.getStacks();
		for (int i = 0; i < stacks.size(); i++) {
			PageStack stack = (PageStack) stacks.get(i);
			// Only the first stack of the app asks, so there is one dialog per check.
			if (info.appId.equalsIgnoreCase(stack.appId)) {
				stack.showUpdateDialog(ctx, newer);
				return true;
			}
		}
		return false;
	}
}
