package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.a.VersionCheckInfo;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;

import java.util.ArrayList;

/**
 * The update check of an app whose page came from the gateway (HtmlPage.openLink): it asks the
 * gateway for the app list (command 5, action 1, as SrvManager.showHomeApp does) with itself as
 * the reply's handler; when the list comes back, a higher version of the app in it is offered as
 * LocalUpdateCheckTask offers it.
 */
class RemoteUpdateCheckTask extends EventTarget implements Runnable {

	private final VersionCheckInfo info;
	private final Context context;

	// opener: the page that opened the app; the check needs only the app and its version
	RemoteUpdateCheckTask(HtmlPage opener, VersionCheckInfo info, Context context) {
		this.info = info;
		this.context = context;
	}

	@Override
	public void run() {
		CommandMessage request = new CommandMessage(AppConfig.homeAppId, 5);
		request.params.put("action", "1");
		// The reply comes back to handleEvent of this task.
		request.handler = this;
		aSend(3, request, context);
	}

	/** The gateway's reply: the app list, read as SrvManager reads it. */
	@Override
	public boolean handleEvent(Request msg, Context ctx) {
		// Returns false for any other reply or for one without data.
		if (!(msg instanceof AppTask) || ((AppTask) msg).data == null) {
			return false;
		}
		ArrayList apps = new ArrayList();
		// Only apps is used; the first list is thrown away.
		if (!SrvManager.parseAppList(new ArrayList(), apps, new String(((AppTask) msg).data), null)) {
			return false;
		}
		// The reply's context when given, else the one the check was made with.
		LocalUpdateCheckTask.offerUpdate(info, apps, ctx != null ? ctx : context);
		// True once the list is read, whether or not a dialog was shown.
		return true;
	}
}
