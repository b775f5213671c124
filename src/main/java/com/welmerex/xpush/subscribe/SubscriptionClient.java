package com.welmerex.xpush.subscribe;

import android.util.Log;

import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.xpush.model.ChannelSubscription;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subscribes the client to push channels of an app, or takes it off them, through the gateway:
 * a SUBSCRIBE command whose body names every channel the client is to be on, with the
 * parameters of the channels, so leaving a channel is sending the set without it. Once the
 * gateway has taken it, the settings (ClientSettings.pushChannels: channel -> "true") hold the
 * new set. The request goes by the background connection, on a thread of its own.
 */
public class SubscriptionClient {

	private static final String TAG = "SubscriptionClient";

	private final String appId;

	/** For the app whose database (PageStack.appInfo) this is. */
	public SubscriptionClient(AppDatabase app) {
		this.appId = app == null ? "" : app.appId;
	}

	/** Puts the client on channels (subscribe) or takes it off them; pageName is the form's page. */
	public void updateSubscription(List<ChannelSubscription> channels, boolean subscribe, String pageName) {
		final List<String> set = subscribedAfter(AppConfig.getSettings().pushChannels, channels, subscribe);
		final List<ChannelSubscription> request = new ArrayList<ChannelSubscription>();
		for (int i = 0; i < set.size(); i++) {
			ChannelSubscription sub = new ChannelSubscription();
			sub.id = set.get(i);
			sub.params = paramsOf(channels);
			request.add(sub);
		}
		final List<ChannelSubscription> changed = new ArrayList<ChannelSubscription>(channels);
		final boolean on = subscribe;
		Log.i(TAG, (subscribe ? "subscribe " : "unsubscribe ") + set + " from " + pageName);
		new Thread() {
			@Override
			public void run() {
				if (send(request)) {
					// the settings as they are now: the request may have read them again from the file
					Map settings = AppConfig.getSettings().pushChannels;
					synchronized (settings) {
						for (int i = 0; i < changed.size(); i++) {
							settings.put(changed.get(i).channel, on ? "true" : "false");
						}
					}
					AppConfig.getInstance().save();
				}
			}
		}.start();
	}

	/** The channels the client is on once channels are added (subscribe) or taken off. */
	static List<String> subscribedAfter(Map settings, List<ChannelSubscription> channels, boolean subscribe) {
		List<String> set = new ArrayList<String>();
		Iterator it = settings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if ("true".equals(entry.getValue())) {
				set.add((String) entry.getKey());
			}
		}
		for (int i = 0; i < channels.size(); i++) {
			String channel = channels.get(i).channel;
			if (subscribe && !set.contains(channel)) {
				set.add(channel);
			} else if (!subscribe) {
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
		return new ArrayList();
	}

	// sends SUBSCRIBE with the set; true when the gateway answered with a result of success
	private boolean send(List<ChannelSubscription> set) {
		BackgroundConnectManager connection = new BackgroundConnectManager();
		RequestInfo info = new RequestInfo();
		info.commandType = 21;
		info.appId = appId;
		try {
			info.uploadData = connection.buildRequestBody(set).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// the reply's result clears it
		connection.hasError = true;
		connection.executeRequest(info, AppContext.getContext(), null, null, null, -1L, null, null);
		if (connection.hasError) {
			Log.e(TAG, "subscribe failed");
		}
		return !connection.hasError;
	}
}
