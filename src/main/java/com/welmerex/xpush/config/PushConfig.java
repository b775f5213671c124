package com.welmerex.xpush.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.xpush.manager.PushManager;

/**
 * The push state: what the push server told of itself, which the background connection keeps in
 * the client's preferences ("pushServerVersion", "pushPNSUrl", "pushPSslNSUrl", "pushSubscribed") and load() brings back into PushManager; and, for a script that subscribed,
 * how its last subscription went.
 */
public class PushConfig {

	// the last SUBSCRIBE was refused or failed
	public boolean hasError;
	public boolean forceUpdate;

	/** Reads the saved push state into PushManager; an exception when there is no context yet. */
	public void load() {
		// Falls back to the client's context when PushManager has none; with neither, the next
		// line throws.
		Context ctx = PushManager.context != null ? PushManager.context : AppContext.getContext();
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		// Missing keys give "" and false, so a first run reads as not subscribed and without a
		// push address.
		PushManager.serverVersion = prefs.getString("pushServerVersion", "");
		PushManager.pushPnsUrl = prefs.getString("pushPNSUrl", "");
		PushManager.pushPnsSslUrl = prefs.getString("pushPSslNSUrl", "");
		PushManager.subscribed = prefs.getBoolean("pushSubscribed", false);
	}
}
