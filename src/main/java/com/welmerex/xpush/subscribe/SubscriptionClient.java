package com.welmerex.xpush.subscribe;

import android.util.Log;

import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.xpush.model.ChannelInfo;
import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.xpush.script.ScriptChannelObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subscribes the client to push channels of an app, or takes it off them, through the gateway:
 * a SUBSCRIBE command whose body names every channel of the app the client is to be on, with
 * the parameters of the channels, so leaving a channel is sending the set without it. Once the
 * gateway has taken it, the settings (ClientSettings.pushChannels: channel -> "true") hold the
 * new set. The request goes by the background connection, on a thread of its own.
 */
public class SubscriptionClient {

	private static final String TAG = "SubscriptionClient";

	private final String appId;

	/** For the app whose database (PageStack.appInfo) this is. */
	public SubscriptionClient(AppDatabase app) {
		// A null app gives the empty app id.
		this.appId = app == null ? "" : app.appId;
	}

	/** Puts the client on channels (subscribe) or takes it off them; pageName is the form's page. */
	public void updateSubscription(List<ChannelSubscription> channels, boolean subscribe, final String pageName) {
		// A copy, so the caller's later changes to its list do not reach the thread.
		final List<ChannelSubscription> changed = new ArrayList<ChannelSubscription>(channels);
		final boolean on = subscribe;
		// queryChannels and subscribe go over the network, so they run here rather than on the
		// caller's thread.
		new Thread() {
			@Override
			public void run() {
				// the app's own channels, as the gateway lists them: the other apps' are not sent with it
				List own = new BackgroundConnectManager().queryChannels(new ScriptChannelObject(),
						AppContext.getContext(), null, false, appId);
				List<String> set = subscribedAfter(AppConfig.getSettings().pushChannels, own, changed, on);
				List<ChannelSubscription> request = new ArrayList<ChannelSubscription>();
				for (int i = 0; i < set.size(); i++) {
					ChannelSubscription sub = new ChannelSubscription();
					sub.id = set.get(i);
					// Every entry carries the same parameters, those of the first changed channel
					// that has any.
					sub.params = paramsOf(changed);
					request.add(sub);
				}
				Log.i(TAG, (on ? "subscribe " : "unsubscribe ") + appId + " " + set + " from " + pageName);
				if (send(request)) {
					// the settings as they are now: the request may have read them again from the file
					Map settings = AppConfig.getSettings().pushChannels;
					// The map is locked while the changed channels are written, as other threads
					// use the settings too.
					synchronized (settings) {
						for (int i = 0; i < changed.size(); i++) {
							// Only the changed channels are written. Leaving a channel keeps the
							// key with "false" rather than removing it.
							settings.put(changed.get(i).channel, on ? "true" : "false");
						}
					}
					// Saved only after the gateway took the request; on failure the settings stay
					// as they were.
					AppConfig.getInstance().save();
				}
			}
		}.start();
	}

	/**
	 * The channels of the app (own, its ChannelInfo) the client is on once channels are added
	 * (subscribe) or taken off.
	 */
	static List<String> subscribedAfter(Map settings, List own, List<ChannelSubscription> channels, boolean subscribe) {
		List<String> set = new ArrayList<String>();
		// Only the app's own channels are read from the settings. With own null, the set is just
		// the added channels.
		for (int i = 0; own != null && i < own.size(); i++) {
			String channel = ((ChannelInfo) own.get(i)).id;
			if ("true".equals(settings.get(channel)) && !set.contains(channel)) {
				set.add(channel);
			}
		}
		for (int i = 0; i < channels.size(); i++) {
			String channel = channels.get(i).channel;
			if (subscribe && !set.contains(channel)) {
				set.add(channel);
			} else if (!subscribe) {
				// The set never holds an id twice, so remove takes it out entirely. Example: own
				// {a, b} with only a "true": subscribing [b] gives [a, b], and unsubscribing [a]
				// gives [].
				set.remove(channel);
			}
		}
		return set;
	}

	// the parameters sent: those of the first channel that has any
	private static List paramsOf(List<ChannelSubscription> channels) {
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).params != null && channels.get(i).params.size() > 0) {
				return channels.get(i).params;
			}
		}
		// An empty list when no channel has parameters.
		return new ArrayList();
	}

	// sends SUBSCRIBE with the set as a script's subscription goes, which starts the push
	// service; true when the gateway answered with a result of success
	private boolean send(List<ChannelSubscription> set) {
		boolean sent = new BackgroundConnectManager().subscribe(set, AppContext.getContext(), appId);
		if (!sent) {
			Log.e(TAG, "subscribe failed");
		}
		return sent;
	}
}
